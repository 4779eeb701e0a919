/*
 * Shared, precompiled patterns for path markers such as "openurl/" or "buypremium/"; each is plain
 * literal text with no regex metacharacters.
 */
package analytics;

import java.util.regex.Pattern;

/**
 * Patterns used to detect special URL formats.
 */
public class UrlPatterns {
    public static final Pattern referralUrlPattern = Pattern.compile("referralurl/");
    public static final Pattern openUrlPattern = Pattern.compile("openurl/");
    /**
     * In a substring search this also matches inside "newshare/", so the order in which callers
     * test the two patterns decides between them.
     */
    public static final Pattern sharePattern = Pattern.compile("share/");
    public static final Pattern categoryPattern = Pattern.compile("category/");
    public static final Pattern articlePattern = Pattern.compile("article/");
    /**
     * Has no trailing slash, unlike "article/", so it matches any text that contains "articles".
     */
    public static final Pattern articlesPattern = Pattern.compile("articles");
    public static final Pattern buyPremiumPattern = Pattern.compile("buypremium/");
    public static final Pattern openUrl2Pattern = Pattern.compile("openurl2/");
    public static final Pattern openUrlExternallyPattern = Pattern.compile("openurlexternally/");
    public static final Pattern newSharePattern = Pattern.compile("newshare/");
    public static final Pattern speakWithCallbackPattern = Pattern.compile("speakwithcallback/");
}
