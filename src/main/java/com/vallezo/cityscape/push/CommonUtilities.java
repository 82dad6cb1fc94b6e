package com.vallezo.cityscape.push;

/**
 * Holds only constants and is final, so it is never subclassed.
 */
public final class CommonUtilities {
     
    // give your server registration url here
    public static final String SERVER_URL = "http://push.example/cityscape/register.php"; 
 
    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";
 
    /**
     * Code that puts the message extra and code that reads it must use this same key.
     */
    static final String EXTRA_MESSAGE = "message";
}
