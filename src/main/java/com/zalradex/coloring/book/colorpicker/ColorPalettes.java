/*
 * Declares the fixed palette tables as static arrays built when the class initializes. Building
 * each entry has side effects: every ColorPalette registers its values in
 * ColorPalette.swatchesByColor, and every GradientSwatch rewrites its int array into keys and
 * samples gradients.png into the pixel cache. The first touch of this class therefore does all of
 * that work, in declaration order. allPalettes is the list ColorPickerDialog shows.
 */
package com.zalradex.coloring.book.colorpicker;

/**
 * Holds no instance state. Every member is a public static final array, but the arrays and the int
 * arrays inside them can still be changed.
 */
public class ColorPalettes {

    /**
     * Fourteen gradient palettes of nine ids each. The GradientSwatch constructor rewrites each id
     * into a key before registering it, so the stored colors differ from the literals written
     * here, while the literal order is still the button order. Gold(Gradient) and
     * Metallic(Gradient) take the two-color sampling path because of their name prefixes; the rest
     * take the 64-color path. Each is built with "1.png" and true, which GradientSwatch stores but
     * never draws from.
     */
    public static final ColorPalette[] gradientPalettes = {
            new GradientSwatch("Red(Gradient)", "1.png", true, new int[]{-2147483648, -2147483647, -2147483646, -2147483645, -2147483644, -2147483643, -2147483642, -2147483641, -2147483640}),
            new GradientSwatch("Yellow(Gradient)", "1.png", true, new int[]{-2147483576, -2147483575, -2147483574, -2147483573, -2147483572, -2147483571, -2147483570, -2147483569, -2147483568}),
            new GradientSwatch("Blue(Gradient)", "1.png", true, new int[]{-2147483630, -2147483628, -2147483629, -2147483627, -2147483626, -2147483625, -2147483623, -2147483624, -2147483622}),
            new GradientSwatch("Green(Gradient)", "1.png", true, new int[]{-2147483621, -2147483620, -2147483619, -2147483618, -2147483617, -2147483616, -2147483615, -2147483614, -2147483613}),
            new GradientSwatch("Cyan(Gradient)", "1.png", true, new int[]{-2147483567, -2147483566, -2147483565, -2147483564, -2147483563, -2147483562, -2147483561, -2147483560, -2147483559}),
            new GradientSwatch("Orange(Gradient)", "1.png", true, new int[]{-2147483585, -2147483584, -2147483583, -2147483582, -2147483581, -2147483580, -2147483579, -2147483578, -2147483577}),
            new GradientSwatch("Brown(Gradient)", "1.png", true, new int[]{-2147483611, -2147483612, -2147483610, -2147483608, -2147483609, -2147483605, -2147483607, -2147483606, -2147483604}),
            new GradientSwatch("Purple(Gradient)", "1.png", true, new int[]{-2147483603, -2147483602, -2147483601, -2147483600, -2147483599, -2147483598, -2147483597, -2147483596, -2147483595}),
            new GradientSwatch("Black(Gradient)", "1.png", true, new int[]{-2147483594, -2147483593, -2147483592, -2147483591, -2147483590, -2147483589, -2147483588, -2147483587, -2147483586}),
            new GradientSwatch("Skin(Gradient)", "1.png", true, new int[]{-2147483338, -2147483337, -2147483336, -2147483335, -2147483334, -2147483333, -2147483332, -2147483329, -2147483328}),
            new GradientSwatch("Sunset(Gradient)", "1.png", true, new int[]{-2147483356, -2147483355, -2147483354, -2147483353, -2147483352, -2147483351, -2147483350, -2147483349, -2147483348}),
            new GradientSwatch("Sky(Gradient)", "1.png", true, new int[]{-2147483347, -2147483346, -2147483345, -2147483344, -2147483343, -2147483342, -2147483341, -2147483340, -2147483339}),
            new GradientSwatch("Gold(Gradient)", "1.png", true, new int[]{-2147483327, -2147483326, -2147483325, -2147483324, -2147483323, -2147483322, -2147483321, -2147483391, -2147483389}),
            new GradientSwatch("Metallic(Gradient)", "1.png", true, new int[]{-2147483365, -2147483364, -2147483363, -2147483362, -2147483361, -2147483360, -2147483359, -2147483358, -2147483357})
    };

    /**
     * Solid palettes whose values are stored as written. Negative literals carry a nonzero alpha
     * byte, but the small positive ones in Glass and Rain have alpha zero.
     * ColorPalette.createDrawable forces full alpha when drawing, yet the swatchesByColor keys
     * keep the raw values, so an opaque query does not match them. Rain repeats the values of Acid
     * Rain and Glass those of Broken glass; those themePalettes entries are built later, so they
     * win those lookups.
     */
    public static final ColorPalette[] solidPalettes = {
            new ColorPalette("Reds", new int[]{-7727078, -4248281, -2546905, -1238466, -1170647, -3456684, -2156448, -1094803, -681559}),
            new ColorPalette("Yellow", new int[]{-3889362, -148970, -3357045, -12750, -857574, -206848, -2367196, -532611, -198194}),
            new ColorPalette("Blue", new int[]{-14206062, -13999186, -12024122, -10398813, -9596469, -12534804, -9450276, -8405015, -4200720}),
            new ColorPalette("Green", new int[]{-16101575, -16615313, -10580674, -8016029, -3809924, -12933548, -11682412, -10314373, -6696012}),
            new ColorPalette("Cyan", new int[]{-3422892, -11380224, -3485300, -9340928, -2234423, -6378752, -2437775, -5063913, -2637784}),
            new ColorPalette("Orange", new int[]{-3121624, -1217755, -687328, -418020, -686257, -550030, -616575, -274766, -6732}),
            new ColorPalette("Brown", new int[]{-11064815, -7711453, -4226744, -608388, -6323856, -3886959, -2968436, -1062012, -726052}),
            new ColorPalette("Purple", new int[]{-14016190, -12441484, -9415004, -7702601, -7049809, -3847028, -9492362, -6402402, -4424779}),
            new ColorPalette("Black", new int[]{-13948117, -12829636, -11776947, -10592417, -9079435, -7566196, -5723992, -3881788, -1907998}),
            new ColorPalette("Skin", new int[]{-11065067, -9094631, -7906244, -4953295, -141119, -2383223, -72232, -206901, -3607}),
            new ColorPalette("Sunset", new int[]{-16746138, -11310726, -16738183, -11711134, -553428, -3704751, -14557, -2567874, -596592}),
            new ColorPalette("Ocean", new int[]{-1919871, -3085079, -16744574, -14901058, -467551, -5670587, -9253937, -6039324, -16754317}),
            new ColorPalette("Glass", new int[]{4637121, 5277110, 16494651, 9860168, 13783591, 12203613, 5115951, 11118760, 131586}),
            new ColorPalette("Rain", new int[]{16321931, 11010303, 16753931, 14024453, 655318, 2885159, 851712, 16711680, 9471}),
    };

    /**
     * Twelve RecentPalette entries, each built with an identifier, a display name carrying a Roman
     * numeral, and nine identical 0xffcccccc values.
     */
    public static final RecentPalette[] customPalettes = {
            new RecentPalette("Custom1", "Custom Ⅰ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom2", "Custom Ⅱ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom3", "Custom Ⅲ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom4", "Custom Ⅳ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom5", "Custom Ⅴ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom6", "Custom Ⅵ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom7", "Custom Ⅶ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom8", "Custom Ⅷ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom9", "Custom Ⅸ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom10", "Custom Ⅹ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom11", "Custom Ⅺ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc}),
            new RecentPalette("Custom12", "Custom Ⅻ", new int[]{0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc, 0xffcccccc})
    };


    /**
     * The rows ColorPickerDialog shows, in display order: gradientPalettes 0 to 12, then a Silver
     * swatch, then gradientPalettes 13, then a Vibrant swatch, sixteen in all. Every entry must be
     * a GradientSwatch, because the dialog's adapter casts to it. Silver and Vibrant are built
     * only here, and Silver takes the two-color path because of its name prefix. Names must stay
     * unique among GradientSwatch entries, because drawn bitmaps are cached by name plus index.
     */
    public static final ColorPalette[] allPalettes = {
            gradientPalettes[0], gradientPalettes[1], gradientPalettes[2],
            gradientPalettes[3], gradientPalettes[4], gradientPalettes[5],
            gradientPalettes[6], gradientPalettes[7], gradientPalettes[8],
            gradientPalettes[9], gradientPalettes[10], gradientPalettes[11],
            gradientPalettes[12], new GradientSwatch("Silver", "1.png", true, new int[]{-2147483392, -2147483390, -2147483388, -2147483386, -2147483319, -2147483318, -2147483317, -2147483316, -2147483315}), gradientPalettes[13], new GradientSwatch("Vibrant", "1.png", true, new int[]{-2147483374, -2147483373, -2147483372, -2147483371, -2147483370, -2147483369, -2147483368, -2147483367, -2147483366})
    };

    /**
     * Named theme palettes, built last of all the tables. On any value they share with an earlier
     * table, their registration in swatchesByColor is the one findByColor returns. Every value
     * here is a positive int with a zero alpha byte and is drawn opaque by
     * ColorPalette.createDrawable. The theme Sunset shares its name with a solid palette, but
     * ColorPalette keys nothing by name, so the two do not collide.
     */
    public static final ColorPalette[] themePalettes = {

            new ColorPalette("Salamander", new int[]{16244232, 15695921, 16363289, 9792297, 14820733, 14938324, 8438594, 2765443, 47326}),
            new ColorPalette("Into Dreams", new int[]{14730719, 10106260, 12808866, 14165799, 10695458, 6051161, 3024427, 7970879, 1656117}),
            new ColorPalette("Skin Tones", new int[]{5712149, 7682585, 8870972, 11823921, 16636097, 14393993, 16704984, 16570315, 16773609}),
            new ColorPalette("Delicate Ocean", new int[]{14857345, 13692137, 32642, 1876158, 16309665, 11106629, 7523279, 10737892, 22899}),
            new ColorPalette("Wildlife Wonders", new int[]{6172731, 14930867, 16495488, 10456532, 49309, 29020, 16502329, 16738893, 6245262}),
            new ColorPalette("Acid Rain", new int[]{16321931, 11010303, 16753931, 14024453, 655318, 2885159, 851712, 16711680, 9471}),
            new ColorPalette("Star Seeker", new int[]{2302551, 2314326, 2762857, 2842473, 3026811, 3109242, 3949467, 3968153, 10592207}),
            new ColorPalette("Cynicide", new int[]{13621708, 14271158, 7642792, 10986116, 4668999, 6714252, 9197660, 11058658, 15187650}),

            new ColorPalette("Birds of paradise", new int[]{14802894, 16504539, 15454868, 8032370, 12474975, 8396159, 2501468, 6902684, 2902356}),
            new ColorPalette("Broken glass", new int[]{4637121, 5277110, 16494651, 9860168, 13783591, 12203613, 5115951, 11118760, 131586}),
            new ColorPalette("Vintage pattern", new int[]{15953490, 16575640, 3029817, 8440485, 9538445, 11198449, 15892387, 16495999, 16119032}),

            new ColorPalette("Sunset", new int[]{31078, 5466490, 39033, 5066082, 16223788, 13072465, 16762659, 14209342, 16180624}),
            new ColorPalette("Rosanne", new int[]{12099, 13690555, 1092016, 9817483, 10862017, 16773604, 14906490, 16570577, 13836638}),
            new ColorPalette("Joyful", new int[]{2325932, 9356772, 4405640, 10459846, 10362197, 16228496, 15680554, 16767871, 16694801}),
            new ColorPalette("Cloudy day", new int[]{2765385, 5653806, 6907503, 8157804, 11248032, 10729645, 14602958, 13560551, 16248813}),
            new ColorPalette("Mono Polygons", new int[]{6700667, 7491460, 8282253, 9203863, 10125985, 11179693, 12299450, 13550793, 14999256})

    };

}
