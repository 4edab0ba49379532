/*
 * Compares an old and a new field value for the change log and returns one FieldDiff per changed
 * value. Map-valued text fields give one entry per changed key, and plain string fields give at
 * most one entry. Both branches cut long texts before storing them. Any other field name returns
 * null rather than an empty list, so callers must tell "not handled" apart from "no change".
 */
package bps.module.erm.component;

import bps.core.repository.log.FieldDiff;
import bps.core.repository.log.FieldDiffCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultDiffCalculator implements FieldDiffCalculator {

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<? extends FieldDiff> diff(String fieldName, T oldValue, T newValue) {
		switch (fieldName) {
			case "titles":
			case "texts":
			case "translations":
			case "maleTexts":
			case "femaleTexts": {
				List<FieldDiff> diffs = new ArrayList<>();
				// Only keys of the new map are visited, so a key present only in the old map
				// produces no diff; the cast assumes every listed field holds a Map of strings.
				Set<String> keys = ((Map<String, String>) newValue).keySet();

				for (String key : keys) {
					String newText = ((Map<String, String>) newValue).get(key);
					String oldText = oldValue != null ? ((Map<String, String>) oldValue).get(key) : null;

					if(newText != null && !newText.equals(oldText)){
						
						// A text longer than 255 characters keeps its first 250 plus "...", so a
						// 300-character text becomes 253 characters; lengths 251 to 255 are kept
						// whole.
						oldText = oldText != null && oldText.length() > 255 ? oldText.substring(0, 250) + "..." : oldText;
						newText = newText.length() > 255 ? newText.substring(0, 250) + "..." : newText;					
						
						diffs.add(new FieldDiff(oldText, newText));
					}						
				}

				return diffs;
			}
			case "name":
			case "code":
			case "eRecruitingCompanyName":
			case "eRecruitingHomepage":{
				List<FieldDiff> diffs = new ArrayList<>();
				// Null is treated as the empty string, so a change from null to "" yields no diff.
				String newName = newValue != null ? (String)newValue : "";
				String oldName = oldValue != null ? (String)oldValue : "";
				
				if(!newName.equals(oldName)){
					oldName = oldName.length() > 255 ? oldName.substring(0, 250) + "..." : oldName;
					newName = newName.length() > 255 ? newName.substring(0, 250) + "..." : newName;

					diffs.add(new FieldDiff(oldName, newName));
				}				
				
				return diffs;
			}			
			default:
				return null;
		} 
	}

}
