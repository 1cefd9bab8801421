package de.dordaren.couplarsdk;

/**
 * Configuration of the SDK.
 */
public class CouplARConfig {
    /**
     * The cloud's base URL; the system property "couplar.baseUrl" points it elsewhere, e.g. at a
     * cloud stand-in on this machine.
     */
    public static String getBASE_URL() {
        return System.getProperty("couplar.baseUrl", "https://api.example/prod");
    }
}
