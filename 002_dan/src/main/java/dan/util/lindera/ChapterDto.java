/*
 * Jackson data holder for one chapter with a resource and a challenge text block; unknown JSON
 * keys are ignored and null fields are left out when it is written.
 */
package dan.util.lindera;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChapterDto {
	@JsonProperty("resource")
	public TextBlocksDto iResource;
	@JsonProperty("challenge")
	public TextBlocksDto iChallenge;

	
	public TextBlocksDto getResource() {
		return iResource;
	}
	
	public TextBlocksDto getChallenge() {
		return iChallenge;
	}
}
