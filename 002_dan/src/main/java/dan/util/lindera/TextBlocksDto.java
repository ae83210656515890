/*
 * Jackson-mapped holder for an English and a German text, read from the JSON fields "en" and "de";
 * unknown fields are ignored, and null fields are left out when written.
 */
package dan.util.lindera;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TextBlocksDto {
    @JsonProperty("en")
    public String iEN;
    @JsonProperty("de")
    public String iDE;

    public String getEN() {
        return iEN;
    }

    public String getDE() {
        return iDE;
    }

}
