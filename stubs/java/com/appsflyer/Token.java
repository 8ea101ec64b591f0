// Stand-in for the AppsFlyer SDK's uninstall-tracking token, not served.
package com.appsflyer;

public class Token {

    private final String token;

    public Token(String token) {
        this.token = token;
    }

    public static Token parse(String value) {
        return value != null ? new Token(value) : null;
    }

    public boolean isSameAs(Token other) {
        return other != null && token.equals(other.token);
    }
}
