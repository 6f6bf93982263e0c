/*
 * Builds and holds the app's catalogue of effect presets as lists of FilterConfig. There is one
 * list per effect family, and each entry pairs an effect command string with a thumbnail asset URI
 * and a display name. A single lazily created instance is shared through getInstance. Its lists
 * start empty and are filled only when init runs, which clears and rebuilds every list, so
 * repeated calls do not duplicate entries. Callers read the lists through the getters or by type
 * code through getFilterConfigs(int), and destroy empties some of them again.
 */
package com.soltara.vintagecamera.util;

import com.soltara.vintagecamera.model.FilterConfig;

import java.util.ArrayList;
import java.util.List;

public class FiltersList {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FiltersList sInstance;
    /**
     * Each list is allocated once at construction and refilled in place by init, so a reference
     * taken from a getter stays valid and sees later rebuilds and clears.
     */
    private List<FilterConfig> dustConfigs = new ArrayList<>();
    private List<FilterConfig> filterConfigs = new ArrayList<>();
    private List<FilterConfig> gradientConfigs = new ArrayList<>();
    private List<FilterConfig> lightConfigs = new ArrayList<>();
    private List<FilterConfig> maskConfigs = new ArrayList<>();
    private List<FilterConfig> bubbleConfigs = new ArrayList<>();
    private List<FilterConfig> confettiConfigs = new ArrayList<>();
    private List<FilterConfig> dreamLightConfigs = new ArrayList<>();
    private List<FilterConfig> fireWorkConfigs = new ArrayList<>();
    private List<FilterConfig> fogConfigs = new ArrayList<>();
    private List<FilterConfig> heartConfigs = new ArrayList<>();
    private List<FilterConfig> neonConfigs = new ArrayList<>();

    private List<FilterConfig> glitchConfigs = new ArrayList<>();


    /**
     * Glitch commands in display order. An entry's position plus one becomes its number, which
     * picks both its name "Gl n" and its preview glitch/n.gif, so inserting or reordering here
     * renames every later entry and pairs it with a different preview.
     */
    private final String[] glitches = new String[]{
            "@adjust glitch_spooky",
            "@adjust glitch_red_beam",
            "@adjust glitch_shifter",
            "@adjust glitch_water_drop",
            "@adjust glitch_disco",
            "@adjust glitch_heart_beat",
            "@adjust glitch_lightening",
            "@adjust glitch_dynamic",
            "@adjust glitch_nostalgia",
            "@adjust glitch_x_ray",
            "@adjust glitch_flash",
            "@adjust glitch_dazzling",
            "@adjust glitch_drunk2",
            "@adjust glitch_psychelic",
            "@adjust glitch_wobble",
            "@adjust glitch_vhs2",
            "@adjust glitch_snow",
            "@adjust glitch_color_collage",
            "@adjust glitch_ripple1",
            "@adjust glitch_hue_rotation",
    };

    private FiltersList() {

    }

    public void init() {
        // Builds 20 glitch entries. The trailing %f is appended here, while the other lists carry
        // %d inline, so anything filling it printf-style must pass a floating-point value rather
        // than an integer.
        glitchConfigs.clear();
        int number = 0;
        for (String filter : glitches) {
            number++;
            String name = "Gl " + number;
            // Numbers 5, 7, 9, 10, 11, 12 and 18 get false as the last constructor argument, and
            // the other thirteen get true. The test uses the 1-based number, not the array index,
            // so glitch_disco (index 4, number 5) is one of the false entries.
            if (number == 18
                    || number == 12
                    || number == 11
                    || number == 10
                    || number == 9
                    || number == 7
                    || number == 5
            ) {
                glitchConfigs.add(new FilterConfig(FilterConfig.GLITCH, filter + " %f", "file:///android_asset/glitch/" + number + ".gif", 50, name, false));
            } else {
                glitchConfigs.add(new FilterConfig(FilterConfig.GLITCH, filter + " %f", "file:///android_asset/glitch/" + number + ".gif", 50, name, true));
            }

        }


        // One clear covers all the loops below, which append in sequence: Original, beautify, lomo
        // 1-5, retro 1-10, cube 1-10, euro 1-6, vignette 1-11 and BW 1-9. That makes 53 entries,
        // and the position of every later entry shifts if any range changes.
        filterConfigs.clear();
        filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "", "file:///android_asset/ic_original.png", "Original"));
        filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@beautify face 1 480 640", "file:///android_asset/filter/beautify.jpg", "L 0"));
        for (int i = 1; i <= 5; i++) {
            // The thumbnail and the command asset are named differently (lomo_1.jpg is paired with
            // filter/lomo1.webp), so both files must exist for each i in the range.
            String uri = "file:///android_asset/filter/lomo_" + i + ".jpg";
            filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@adjust lut filter/lomo" + i + ".webp %d", uri, "L " + i));

        }


        for (int i = 1; i <= 10; i++) {
            String uri = "file:///android_asset/filter/retro_" + i + ".jpg";
            filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@adjust lut filter/retro" + i + ".jpg %d", uri, "R " + i));
        }

        for (int i = 1; i <= 10; i++) {
            String uri = "file:///android_asset/filter/cube_" + i + ".jpg";
            filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@adjust lut filter/cube" + i + ".jpg %d", uri, "C " + i));
        }

        for (int i = 1; i <= 6; i++) {
            String uri = "file:///android_asset/filter/euro_" + i + ".jpg";
            filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@adjust lut filter/euro" + i + ".webp %d", uri, "E " + i));
        }
        for (int i = 1; i <= 11; i++) {
            String uri = "file:///android_asset/filter/vignette_" + i + ".jpg";
            // Vignette entries pair thumbnail vignette_i.jpg with LUT a<i>.png, for example
            // vignette_3.jpg with a3.png. Each adds a fixed @vignette step before the %d
            // placeholder.
            filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@adjust lut filter/a" + i + ".png @vignette 0.1 0.9 %d", uri, "V " + i));
        }
        for (int i = 1; i <= 9; i++) {
            String uri = "file:///android_asset/filter/BW_" + i + ".jpg";
            filterConfigs.add(new FilterConfig(FilterConfig.FILTER, "@adjust lut filter/bw" + i + ".png %d", uri, "BW " + i));
        }

        gradientConfigs.clear();
        for (int i = 1; i <= 24; i++) {
            String uri = "file:///android_asset/gradient/g" + i + ".png";
            String name = "G " + i;
            gradientConfigs.add(new FilterConfig(
                    FilterConfig.GRADIENT,
                    "#unpack @krblend sr gradient/g" + i + ".png %d",
                    uri
                    , 40, name));
        }

        dustConfigs.clear();
        for (int i = 1; i <= 30; i++) {
            String uri = "file:///android_asset/dust/d" + i + ".jpg";
            // The dust name has two spaces after D, giving names such as "D  7".
            String name = "D  " + i;
            dustConfigs.add(new FilterConfig(
                    FilterConfig.DUST,
                    "#unpack @krblend sr dust/d" + i + ".jpg %d",
                    uri
                    , 100, name));
        }

        lightConfigs.clear();
        for (int i = 1; i <= 30; i++) {
            String uri = "file:///android_asset/light/" + i + ".jpg";
            // Light names reuse the "L n" pattern of the lomo filters, so a name alone does not
            // tell which list an entry came from.
            String name = "L " + i;
            lightConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr light/" + i + ".jpg %d",
                    uri
                    , 80, name));
        }

        // One clear, then three loops append drank 1-8, light 1-9 and mask 1-11, 28 entries in
        // all. They use the hl blend mode where the other overlay lists use sr.
        maskConfigs.clear();
        for (int i = 1; i <= 8; i++) {
            String uri = "file:///android_asset/mask/drank" + i + ".jpg";
            String name = "MD " + i;
            maskConfigs.add(new FilterConfig(
                    FilterConfig.MASK,
                    "#unpack @krblend hl mask/drank" + i + ".jpg %d",
                    uri
                    , 25, name));
        }

        for (int i = 1; i <= 9; i++) {
            String uri = "file:///android_asset/mask/light" + i + ".jpg";
            String name = "ML " + i;
            maskConfigs.add(new FilterConfig(
                    FilterConfig.MASK,
                    "#unpack @krblend hl mask/light" + i + ".jpg %d",
                    uri
                    , 25, name));
        }
        for (int i = 1; i <= 11; i++) {
            String uri = "file:///android_asset/mask/mask" + i + ".jpg";
            String name = "MM " + i;
            maskConfigs.add(new FilterConfig(
                    FilterConfig.MASK,
                    "#unpack @krblend hl mask/mask" + i + ".jpg %d",
                    uri
                    , 25, name));
        }

        // Each list from here on (bubble, confetti, dream light, firework, fog, heart, neon) tags
        // its entries FilterConfig.LIGHT, not a type of its own.
        bubbleConfigs.clear();
        for (int i = 1; i <= 6; i++) {
            String uri = "file:///android_asset/bubble/" + i + ".jpg";
            String name = "B " + i;
            bubbleConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr bubble/" + i + ".jpg %d",
                    uri
                    , 80, name));
        }

        confettiConfigs.clear();
        for (int i = 1; i <= 9; i++) {
            String uri = "file:///android_asset/confetti/" + i + ".jpg";
            String name = "C " + i;
            confettiConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr confetti/" + i + ".jpg %d",
                    uri, 80, name));
        }

        dreamLightConfigs.clear();
        for (int i = 1; i <= 6; i++) {
            String uri = "file:///android_asset/dream_light/" + i + ".jpg";
            String name = "DR " + i;
            dreamLightConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr dream_light/" + i + ".jpg %d",
                    uri, 80, name));
        }

        fireWorkConfigs.clear();
        for (int i = 1; i <= 7; i++) {
            String uri = "file:///android_asset/firework/" + i + ".jpg";
            String name = "F " + i;
            fireWorkConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr firework/" + i + ".jpg %d",
                    uri, 80, name));
        }

        fogConfigs.clear();
        for (int i = 1; i <= 9; i++) {
            String uri = "file:///android_asset/fog/" + i + ".jpg";
            String name = "FO " + i;
            fogConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr fog/" + i + ".jpg %d",
                    uri, 80, name));
        }

        heartConfigs.clear();
        for (int i = 1; i <= 10; i++) {
            String uri = "file:///android_asset/heart/" + i + ".jpg";
            String name = "H " + i;
            heartConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr heart/" + i + ".jpg %d",
                    uri, 80, name));
        }

        neonConfigs.clear();
        for (int i = 1; i <= 9; i++) {
            String uri = "file:///android_asset/neon/" + i + ".jpg";
            String name = "N " + i;
            neonConfigs.add(new FilterConfig(
                    FilterConfig.LIGHT,
                    "#unpack @krblend sr neon/" + i + ".jpg %d",
                    uri, 80, name));
        }


    }


    /**
     * The unlocked check avoids locking once the instance exists. The check inside the lock stops
     * two threads that both saw null from each creating an instance. The returned instance has
     * empty lists until init runs.
     */
    public static FiltersList getInstance() {
        if (sInstance == null) {
            synchronized (FiltersList.class) {
                if (sInstance == null) {
                    sInstance = new FiltersList();
                }
            }
        }

        return sInstance;
    }

    /**
     * The getters return the live internal lists, not copies. A caller's changes are therefore
     * seen by every other holder and are undone by the next init.
     */
    public List<FilterConfig> getDustConfigs() {
        return dustConfigs;
    }

    public List<FilterConfig> getFilterConfigs() {
        return filterConfigs;
    }

    public List<FilterConfig> getGradientConfigs() {
        return gradientConfigs;
    }

    public List<FilterConfig> getLightConfigs() {
        return lightConfigs;
    }

    public List<FilterConfig> getMaskConfigs() {
        return maskConfigs;
    }

    public List<FilterConfig> getBubbleConfigs() {
        return bubbleConfigs;
    }

    public List<FilterConfig> getConfettiConfigs() {
        return confettiConfigs;
    }

    public List<FilterConfig> getDreamLightConfigs() {
        return dreamLightConfigs;
    }

    public List<FilterConfig> getFireWorkConfigs() {
        return fireWorkConfigs;
    }

    public List<FilterConfig> getFogConfigs() {
        return fogConfigs;
    }

    public List<FilterConfig> getHeartConfigs() {
        return heartConfigs;
    }

    public List<FilterConfig> getNeonConfigs() {
        return neonConfigs;
    }

    public List<FilterConfig> getGlitchConfigs() {
        return glitchConfigs;
    }

    /**
     * Maps a type code to its list. Any code without a case, including FilterConfig.FILTER, falls
     * through to the main filter list. Confetti, dream light, firework, fog, heart and neon have
     * no case. Bubble entries carry type LIGHT, so passing a bubble entry's own type returns
     * lightConfigs, not bubbleConfigs.
     */
    public List<FilterConfig> getFilterConfigs(int type) {
        switch (type) {
            case FilterConfig.DUST:
                return dustConfigs;
            case FilterConfig.LIGHT:
                return lightConfigs;
            case FilterConfig.GRADIENT:
                return gradientConfigs;
            case FilterConfig.MASK:
                return maskConfigs;
            case FilterConfig.BUBBLE:
                return bubbleConfigs;
            case FilterConfig.GLITCH:
                return glitchConfigs;

        }
        return filterConfigs;
    }

    /**
     * Empties only the dust, light, mask, gradient, filter and bubble lists, in place. The glitch,
     * confetti, dream light, firework, fog, heart and neon lists keep their entries. The emptied
     * lists stay empty until init runs again.
     */
    public void destroy() {
        if (dustConfigs == null) {
            return;
        }
        dustConfigs.clear();
        lightConfigs.clear();
        maskConfigs.clear();
        gradientConfigs.clear();
        filterConfigs.clear();
        bubbleConfigs.clear();

    }
}
