/*
 * Supplies placeholder attribute values, chosen first by element name and then by attribute name.
 * Each element name maps to a private helper that knows the one or two attributes it fills.
 * Identifier attributes get a fresh random value, date attributes get the current date, and the
 * rest get fixed literals. An unknown element or attribute is written to the log and answered with
 * an empty string, so a call that returns never gives null.
 */
package ca.melrara.schema.processor.api;

import ca.melrara.plugin.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DefaultValues {
	/**
	 * elementName must not be null, because a switch on a null String throws NullPointerException.
	 * Matching is exact and case-sensitive, so "Topic" falls to the default branch.
	 */
	public String getDefaultValue(final String elementName, final String attributeName) {
		String value;

		switch (elementName) {
			case "anchor": {
				value = getIdValue(attributeName);
				break;
			}
			case "boolean": {
				value = getBooleanValue(attributeName);
				break;
			}
			case "concept": {
				value = getIdValue(attributeName);
				break;
			}
			case "copyryear": {
				value = getCopyryearValue(attributeName);
				break;
			}
			case "created": {
				value = getCreatedValue(attributeName);
				break;
			}
			case "glossentry": {
				value = getIdValue(attributeName);
				break;
			}
			case "glossgroup": {
				value = getIdValue(attributeName);
				break;
			}
			case "hazardsymbol": {
				value = getHazardsymbolValue(attributeName);
				break;
			}
			case "indextermref": {
				value = getIndextermrefValue(attributeName);
				break;
			}
			case "othermeta": {
				value = getOthermetaValue(attributeName);
				break;
			}
			case "param": {
				value = getParamValue(attributeName);
				break;
			}
			case "permissions": {
				value = getPermissionsValue(attributeName);
				break;
			}
			case "reference": {
				value = getIdValue(attributeName);
				break;
			}
			case "resourceid": {
				value = getIdValue(attributeName);
				break;
			}
			case "revised": {
				value = getRevisedValue(attributeName);
				break;
			}
			case "state": {
				value = getStateValue(attributeName);
				break;
			}
			case "task": {
				value = getIdValue(attributeName);
				break;
			}
			case "tgroup": {
				value = getTgroupValue(attributeName);
				break;
			}
			case "tm": {
				value = getTmValue(attributeName);
				break;
			}
			case "topic": {
				value = getIdValue(attributeName);
				break;
			}
			case "vrm": {
				value = getVrmValue(attributeName);
				break;
			}
			// An unknown element name is logged and answered with an empty string instead of an
			// exception being thrown.
			default: {
				final String message = getClass().getSimpleName() + ".getValue() - unexpected element name \"" + elementName + "\".";
				Log.write(message);
				value = "";
			}
		}

		return value;
	}

	// anchor, concept, glossentry, glossgroup, reference, resourceid, task, topic

	private String getIdValue(final String attributeName) {
		final String value;

		if ("id".equals(attributeName)) {
			// Each call draws a new random version 4 UUID, so repeated calls give different ids.
			// The result is the literal prefix "cx" followed by the 36-character UUID text, 38
			// characters in all.
			final UUID uuid = UUID.randomUUID();
			value = "cx" + uuid.toString();
		} else {
			final String message = getClass().getSimpleName() + ".getIDValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// boolean

	private String getBooleanValue(final String attributeName) {
		final String value;

		// Only "state" is known here; a null attributeName simply fails equals and is logged.
		if ("state".equals(attributeName)) {
			value = "yes";
		} else {
			final String message = getClass().getSimpleName() + ".getBooleanValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// copyryear

	private String getCopyryearValue(final String attributeName) {
		final String value;

		if ("year".equals(attributeName)) {
			final SimpleDateFormat format;
			// SimpleDateFormat uses the default locale and time zone, so this is the local year at
			// call time. A new formatter per call means no instance of this non-thread-safe class
			// is shared.
			format = new SimpleDateFormat("yyyy");
			value = format.format(new Date());
		} else {
			final String message = getClass().getSimpleName() + ".getCopyryearValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// created

	private String getCreatedValue(final String attributeName) {
		final String value;

		if ("date".equals(attributeName)) {
			final SimpleDateFormat format;
			// The local current date with a four-digit year and a zero-padded two-digit month and
			// day, ten characters in all.
			format = new SimpleDateFormat("yyyy-MM-dd");
			value = format.format(new Date());
		} else {
			final String message = getClass().getSimpleName() + ".getCreatedValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// hazardsymbol

	private String getHazardsymbolValue(final String attributeName) {
		final String value;

		if ("href".equals(attributeName)) {
			// A fixed file name literal; nothing checks that such a file exists.
			value = "image.png";
		} else {
			final String message = getClass().getSimpleName() + ".getHazardsymbolValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// indextermref

	private String getIndextermrefValue(final String attributeName) {
		final String value;

		if ("keyref".equals(attributeName)) {
			// A fixed key name literal; it is not looked up against any defined key.
			value = "reference";
		} else {
			final String message = getClass().getSimpleName() + ".getIndextermrefValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}
	
	// othermeta

	private String getOthermetaValue(final String attributeName) {
		final String value;

		// Two attributes are known here, and each is answered with its own name as placeholder
		// text.
		if ("name".equals(attributeName)) {
			value = "name";
		} else if ("content".equals(attributeName)) {
			value = "content";
		} else {
			final String message = getClass().getSimpleName() + ".getOthermetaValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}
	
	// param

	private String getParamValue(final String attributeName) {
		final String value;

		if ("name".equals(attributeName)) {
			value = "name";
		} else {
			final String message = getClass().getSimpleName() + ".getParamValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}
	
	// permissions
	
	private String getPermissionsValue(final String attributeName) {
		final String value;

		if ("view".equals(attributeName)) {
			// The single known attribute always gets the literal "all".
			value = "all";
		} else {
			final String message = getClass().getSimpleName() + ".getPermissionsValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// revised

	private String getRevisedValue(final String attributeName) {
		final String value;

		// The same local yyyy-MM-dd date as the created element, taken at call time.
		if ("modified".equals(attributeName)) {
			final SimpleDateFormat format;
			format = new SimpleDateFormat("yyyy-MM-dd");
			value = format.format(new Date());
		} else {
			final String message = getClass().getSimpleName() + ".getRevisedValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// state

	private String getStateValue(final String attributeName) {
		final String value;

		if ("name".equals(attributeName)) {
			value = "name";
		} else if ("value".equals(attributeName)) {
			value = "value";
		} else {
			final String message = getClass().getSimpleName() + ".getStateValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// tgroup

	private String getTgroupValue(final String attributeName) {
		final String value;

		if ("cols".equals(attributeName)) {
			// Returned as the string "1", not a number, like every other value here.
			value = "1";
		} else {
			final String message = getClass().getSimpleName() + ".getTgroupValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// tm

	private String getTmValue(final String attributeName) {
		final String value;

		// The placeholder equals the element name itself.
		if ("tmtype".equals(attributeName)) {
			value = "tm";
		} else {
			final String message = getClass().getSimpleName() + ".getTmValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}

	// vrm

	private String getVrmValue(final String attributeName) {
		final String value;

		if ("version".equals(attributeName)) {
			value = "1";
		} else {
			final String message = getClass().getSimpleName() + ".getVrmValue() - unexpected attribute \"" + attributeName + "\".";
			Log.write(message);
			value = "";
		}

		return value;
	}
}
