/*
 * Six formation shapes, parsed from exact names or picked at random.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes;

public enum Formation {
    Single,
    Triangle,
    LargeTriangle,
    Diamond,
    Cross,
    Line;

    /**
     * Case-sensitive match; any unknown name gives Single, while a null value throws.
     */
    public static Formation fromString(String value) {
        switch (value) {
            case "Single":
                return Single;
            case "LargeTriangle":
                return LargeTriangle;
            case "Triangle":
                return Triangle;
            case "Diamond":
                return Diamond;
            case "Cross":
                return Cross;
            case "Line":
                return Line;
            default:
                return Single;
        }
    }

    public static Formation random() {
        // Math.random() is below 1, so the product stays under 5.999 and truncates to 0..5, one
        // index per constant in declaration order.
        int index = (int)(Math.random() * 5.999);
        return values()[index];
    }
}
