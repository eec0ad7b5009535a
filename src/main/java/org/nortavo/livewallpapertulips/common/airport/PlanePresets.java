package org.nortavo.livewallpapertulips.common.airport;

/**
 * A shared table of three PlanePreset entries built by double-brace initialization. Every lightDir
 * and lightDir2 has unit length: for example, 0.30151135 squared twice plus 0.90453404 squared
 * sums to 1. lightDir2 is the same in all three entries. Entries 1 and 2 share lightDir and differ
 * in their coefficients (3.0 and 4.0 against 3.1 and 3.1), and only entry 2 turns drawLoader off.
 */
public class PlanePresets {
  public static final org.nortavo.livewallpapertulips.common.airport.PlanePreset[] presets = new org.nortavo.livewallpapertulips.common.airport.PlanePreset[]{
    new org.nortavo.livewallpapertulips.common.airport.PlanePreset() {{
      lightDir = new float[]{0.30151135f, 0.30151135f, 0.90453404f};
      lightDir2 = new float[]{0.16222142f, 0.16222142f, 0.97332853f};
      diffuseCoef = 3.0f;
      diffuseCoef2 = 1.2f;
      drawLoader = true;
    }},
    new org.nortavo.livewallpapertulips.common.airport.PlanePreset() {{
      lightDir = new float[]{0.7069963f, 0.7069963f, 0.017674908f};
      lightDir2 = new float[]{0.16222142f, 0.16222142f, 0.97332853f};
      diffuseCoef = 3.0f;
      diffuseCoef2 = 4.0f;
      drawLoader = true;
    }},
    new org.nortavo.livewallpapertulips.common.airport.PlanePreset() {{
      lightDir = new float[]{0.7069963f, 0.7069963f, 0.017674908f};
      lightDir2 = new float[]{0.16222142f, 0.16222142f, 0.97332853f};
      diffuseCoef = 3.1f;
      diffuseCoef2 = 3.1f;
      drawLoader = false;
    }},
  };
}
