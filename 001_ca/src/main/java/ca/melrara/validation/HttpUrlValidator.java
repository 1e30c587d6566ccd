package ca.melrara.validation;

public final class HttpUrlValidator extends UrlValidator {
	public HttpUrlValidator (boolean allowEmpty) {
		super (allowEmpty);
	}
	@Override
	public final boolean validate (String value) {
		return super.validate ("http://" + value);
	}
}
