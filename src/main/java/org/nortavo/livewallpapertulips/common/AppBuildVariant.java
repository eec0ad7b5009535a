package org.nortavo.livewallpapertulips.common;

/**
 * GL feature level a build's assets are made for.
 */
public enum AppBuildVariant {
    Generic,
    GLES30,
    GLES31,
    AEP,
    GLES32
}
