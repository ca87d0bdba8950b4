/*
 * Defines string constants in groups of seven, one group for each ad format: fullscreen, splash,
 * banner, feed banner, feed native, feed square, feed, feed2, native and reward. Each group runs
 * through call, load, load success, load fail, show, show success and show fail, and each of these
 * constants holds a value spelled exactly like its field name. Three parameter keys and two
 * lowercase values end the list. The class holds no other state and has no methods.
 */
package com.gallavik.backstage;

/**
 * Every field is a static final String literal, so it is a compile-time constant that Java copies
 * into each class that reads it; after changing a value, recompile those readers too, not only
 * this class.
 */
public class SpotConstant {
    /**
     * Each group keeps the same seven suffixes in the same order, so a new format should copy all
     * seven with matching spelling to stay in line with the other groups.
     */
    public static final String AD_FULLSCREEN_CALL="AD_FULLSCREEN_CALL";
    public static final String AD_FULLSCREEN_LOAD="AD_FULLSCREEN_LOAD";
    public static final String AD_FULLSCREEN_LOAD_SUCCESS="AD_FULLSCREEN_LOAD_SUCCESS";
    public static final String AD_FULLSCREEN_LOAD_FAIL="AD_FULLSCREEN_LOAD_FAIL";
    public static final String AD_FULLSCREEN_SHOW="AD_FULLSCREEN_SHOW";
    public static final String AD_FULLSCREEN_SHOW_SUCCESS="AD_FULLSCREEN_SHOW_SUCCESS";
    public static final String AD_FULLSCREEN_SHOW_FAIL="AD_FULLSCREEN_SHOW_FAIL";

    /**
     * Splash values follow the same rule as the others, so AD_SPLASH_LOAD_FAIL holds the text
     * AD_SPLASH_LOAD_FAIL.
     */
    public static final String AD_SPLASH_CALL="AD_SPLASH_CALL";
    public static final String AD_SPLASH_LOAD="AD_SPLASH_LOAD";
    public static final String AD_SPLASH_LOAD_SUCCESS="AD_SPLASH_LOAD_SUCCESS";
    public static final String AD_SPLASH_LOAD_FAIL="AD_SPLASH_LOAD_FAIL";
    public static final String AD_SPLASH_SHOW="AD_SPLASH_SHOW";
    public static final String AD_SPLASH_SHOW_SUCCESS="AD_SPLASH_SHOW_SUCCESS";
    public static final String AD_SPLASH_SHOW_FAIL="AD_SPLASH_SHOW_FAIL";

    /**
     * The banner prefix AD_BANNER_ is distinct from AD_FEED_BANNER_ below, so the two banner
     * groups never share a value.
     */
    public static final String AD_BANNER_CALL="AD_BANNER_CALL";
    public static final String AD_BANNER_LOAD="AD_BANNER_LOAD";
    public static final String AD_BANNER_LOAD_SUCCESS="AD_BANNER_LOAD_SUCCESS";
    public static final String AD_BANNER_LOAD_FAIL="AD_BANNER_LOAD_FAIL";
    public static final String AD_BANNER_SHOW="AD_BANNER_SHOW";
    public static final String AD_BANNER_SHOW_SUCCESS="AD_BANNER_SHOW_SUCCESS";
    public static final String AD_BANNER_SHOW_FAIL="AD_BANNER_SHOW_FAIL";

    /**
     * The feed banner, feed native and feed square prefixes each add a word after AD_FEED_, so
     * AD_FEED_LOAD and AD_FEED_BANNER_LOAD stay different strings.
     */
    public static final String AD_FEED_BANNER_CALL="AD_FEED_BANNER_CALL";
    public static final String AD_FEED_BANNER_LOAD="AD_FEED_BANNER_LOAD";
    public static final String AD_FEED_BANNER_LOAD_SUCCESS="AD_FEED_BANNER_LOAD_SUCCESS";
    public static final String AD_FEED_BANNER_LOAD_FAIL="AD_FEED_BANNER_LOAD_FAIL";
    public static final String AD_FEED_BANNER_SHOW="AD_FEED_BANNER_SHOW";
    public static final String AD_FEED_BANNER_SHOW_SUCCESS="AD_FEED_BANNER_SHOW_SUCCESS";
    public static final String AD_FEED_BANNER_SHOW_FAIL="AD_FEED_BANNER_SHOW_FAIL";

    public static final String AD_FEED_NATIVE_CALL="AD_FEED_NATIVE_CALL";
    public static final String AD_FEED_NATIVE_LOAD="AD_FEED_NATIVE_LOAD";
    public static final String AD_FEED_NATIVE_LOAD_SUCCESS="AD_FEED_NATIVE_LOAD_SUCCESS";
    public static final String AD_FEED_NATIVE_LOAD_FAIL="AD_FEED_NATIVE_LOAD_FAIL";
    public static final String AD_FEED_NATIVE_SHOW="AD_FEED_NATIVE_SHOW";
    public static final String AD_FEED_NATIVE_SHOW_SUCCESS="AD_FEED_NATIVE_SHOW_SUCCESS";
    public static final String AD_FEED_NATIVE_SHOW_FAIL="AD_FEED_NATIVE_SHOW_FAIL";

    public static final String AD_FEED_SQUARE_CALL="AD_FEED_SQUARE_CALL";
    public static final String AD_FEED_SQUARE_LOAD="AD_FEED_SQUARE_LOAD";
    public static final String AD_FEED_SQUARE_LOAD_SUCCESS="AD_FEED_SQUARE_LOAD_SUCCESS";
    public static final String AD_FEED_SQUARE_LOAD_FAIL="AD_FEED_SQUARE_LOAD_FAIL";
    public static final String AD_FEED_SQUARE_SHOW="AD_FEED_SQUARE_SHOW";
    public static final String AD_FEED_SQUARE_SHOW_SUCCESS="AD_FEED_SQUARE_SHOW_SUCCESS";
    public static final String AD_FEED_SQUARE_SHOW_FAIL="AD_FEED_SQUARE_SHOW_FAIL";

    /**
     * The plain feed group uses the bare AD_FEED_ prefix; its stage words come right after it, so
     * it does not overlap with the longer feed prefixes above.
     */
    public static final String AD_FEED_CALL="AD_FEED_CALL";
    public static final String AD_FEED_LOAD="AD_FEED_LOAD";
    public static final String AD_FEED_LOAD_SUCCESS="AD_FEED_LOAD_SUCCESS";
    public static final String AD_FEED_LOAD_FAIL="AD_FEED_LOAD_FAIL";
    public static final String AD_FEED_SHOW="AD_FEED_SHOW";
    public static final String AD_FEED_SHOW_SUCCESS="AD_FEED_SHOW_SUCCESS";
    public static final String AD_FEED_SHOW_FAIL="AD_FEED_SHOW_FAIL";

    /**
     * FEED2 is written with no underscore before the digit, so its values read AD_FEED2_LOAD and
     * not AD_FEED_2_LOAD.
     */
    public static final String AD_FEED2_CALL="AD_FEED2_CALL";
    public static final String AD_FEED2_LOAD="AD_FEED2_LOAD";
    public static final String AD_FEED2_LOAD_SUCCESS="AD_FEED2_LOAD_SUCCESS";
    public static final String AD_FEED2_LOAD_FAIL="AD_FEED2_LOAD_FAIL";
    public static final String AD_FEED2_SHOW="AD_FEED2_SHOW";
    public static final String AD_FEED2_SHOW_SUCCESS="AD_FEED2_SHOW_SUCCESS";
    public static final String AD_FEED2_SHOW_FAIL="AD_FEED2_SHOW_FAIL";

    public static final String AD_NATIVE_CALL="AD_NATIVE_CALL";
    public static final String AD_NATIVE_LOAD="AD_NATIVE_LOAD";
    public static final String AD_NATIVE_LOAD_SUCCESS="AD_NATIVE_LOAD_SUCCESS";
    public static final String AD_NATIVE_LOAD_FAIL="AD_NATIVE_LOAD_FAIL";
    public static final String AD_NATIVE_SHOW="AD_NATIVE_SHOW";
    public static final String AD_NATIVE_SHOW_SUCCESS="AD_NATIVE_SHOW_SUCCESS";
    public static final String AD_NATIVE_SHOW_FAIL="AD_NATIVE_SHOW_FAIL";

    public static final String AD_REWARD_CALL="AD_REWARD_CALL";
    public static final String AD_REWARD_LOAD="AD_REWARD_LOAD";
    public static final String AD_REWARD_LOAD_SUCCESS="AD_REWARD_LOAD_SUCCESS";
    public static final String AD_REWARD_LOAD_FAIL="AD_REWARD_LOAD_FAIL";
    public static final String AD_REWARD_SHOW="AD_REWARD_SHOW";
    public static final String AD_REWARD_SHOW_SUCCESS="AD_REWARD_SHOW_SUCCESS";
    public static final String AD_REWARD_SHOW_FAIL="AD_REWARD_SHOW_FAIL";

    /**
     * These three keys use the AD_PARA_ prefix and, like the stage constants, hold values equal to
     * their names.
     */
    public static final String AD_PARA_CALL_TYPE="AD_PARA_CALL_TYPE";
    public static final String AD_PARA_CALL_MEAN="AD_PARA_CALL_MEAN";
    public static final String AD_PARA_MSG="AD_PARA_MSG";

    /**
     * These two break the name-equals-value pattern: the values are short lowercase words, so a
     * comparison must match "timeout" or "noMatch", not AD_VALUE_TIME_OUT or AD_VALUE_NO_MATCH.
     */
    public static final String AD_VALUE_TIME_OUT="timeout";
    public static final String AD_VALUE_NO_MATCH="noMatch";
}
