/*
 * Holds a single URL read from "URLPerso".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class PersoConfig {
   @SerializedName("URLPerso") public String persoUrl;
}
