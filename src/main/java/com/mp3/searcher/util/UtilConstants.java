package com.mp3.searcher.util;

public interface UtilConstants {
    
    // true only for development
    public static final boolean ENABLE_LOGGING = false;
    
    public static final boolean HTML_SUPPRESS_ERRORS = false;
    
    // Constant for use of shared preferences
    public final static String LAST_UPDATE = "LAST_UPDATE";
    public final static String UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
}
