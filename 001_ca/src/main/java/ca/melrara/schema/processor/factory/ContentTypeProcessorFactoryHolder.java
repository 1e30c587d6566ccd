package ca.melrara.schema.processor.factory;

/**
 * provides a lazy holder for thread safe singleton with on-demand creation of
 * instance.
 */
final class ContentTypeProcessorFactoryHolder {
	/**
	 * Read through getInstance. The field is package-private, so code outside this package cannot
	 * reach it.
	 */
	final static ContentTypeProcessorFactory INSTANCE = new ContentTypeProcessorFactory();
}
