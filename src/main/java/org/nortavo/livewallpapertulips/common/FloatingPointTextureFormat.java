/*
 * Names two texture formats: FP16 and SNORM8.
 */
package org.nortavo.livewallpapertulips.common;

public enum FloatingPointTextureFormat {
	FP16,
	SNORM8;
}
