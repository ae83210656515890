/*
 * Jackson target for the SIS texts reply: the keys fr_sis_c1 to fr_sis_c6 map to six ChapterDto
 * fields with getters. Unknown keys are skipped when reading and null chapters are dropped when
 * writing, so a missing key simply leaves its field null.
 */
package dan.util.lindera;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinderaSisTexteDto {
	/**
	 * Fields are public, so Jackson can fill them directly; the JsonProperty names, not the field
	 * names, must match the JSON keys.
	 */
	@JsonProperty("fr_sis_c1")
	public ChapterDto iSisThemenfeld1;
	@JsonProperty("fr_sis_c2")
	public ChapterDto iSisThemenfeld2;
	@JsonProperty("fr_sis_c3")
	public ChapterDto iSisThemenfeld3;
	@JsonProperty("fr_sis_c4")
	public ChapterDto iSisThemenfeld4;
	@JsonProperty("fr_sis_c5")
	public ChapterDto iSisThemenfeld5;
	@JsonProperty("fr_sis_c6")
	public ChapterDto iSisThemenfeld6;
	
	public ChapterDto getSisThemenfeld1() {
		return iSisThemenfeld1;
	}
	
	public ChapterDto getSisThemenfeld2() {
		return iSisThemenfeld2;
	}
	
	public ChapterDto getSisThemenfeld3() {
		return iSisThemenfeld3;
	}
	
	public ChapterDto getSisThemenfeld4() {
		return iSisThemenfeld4;
	}
	
	public ChapterDto getSisThemenfeld5() {
		return iSisThemenfeld5;
	}
	
	public ChapterDto getSisThemenfeld6() {
		return iSisThemenfeld6;
	}
}
