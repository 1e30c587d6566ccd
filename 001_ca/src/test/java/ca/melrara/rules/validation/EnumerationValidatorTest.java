package ca.melrara.rules.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.validation.Validator;

import java.util.List;

import org.junit.jupiter.api.Test;

class EnumerationValidatorTest {
	@Test
	void valuesMatchWholeXmlSchemaPatterns() {
		// NMTOKEN and Name as the schema for schemas restricts them
		Validator nmtoken = new EnumerationValidator(List.of("\\c+"), false);
		assertTrue(nmtoken.validate("1-a:b.c"));
		assertFalse(nmtoken.validate("a b"));
		assertTrue(nmtoken.validate(""), "an optional value may stay empty");
		Validator name = new EnumerationValidator(List.of("\\i\\c*"), false);
		assertTrue(name.validate("topic_1"));
		assertFalse(name.validate("1topic"));

		// any one pattern will do, matched as a whole; a required value may not be empty
		Validator code = new EnumerationValidator(List.of("[a-z]{2}", "x-[0-9]+"), true);
		assertTrue(code.validate("en") && code.validate("x-12"));
		assertFalse(code.validate("eng") || code.validate("x-"));
		assertFalse(code.validate(""));
	}
}
