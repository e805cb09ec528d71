/*
 * Maps each request kind to the HTTP verb and path prefix that TaskMap puts into task ids; GET is
 * registered under POST with the "/search" prefix.
 */
package v3.venus.mod;

public enum UriMethod {
    GET("POST", "/search"),
    POST("POST", ""),
    PUT("PUT", ""),
    DELETE("DELETE","");

    private String method;
    private String prefix;

    private UriMethod(String method, String prefix) {
        this.method=method;
        this.prefix=prefix;
    }

    public String method() { return method; }

    public String prefix() { return prefix; }
}
