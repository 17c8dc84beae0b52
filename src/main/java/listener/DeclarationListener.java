package listener;

/**
 * Host of the past declarations list.
 */
public interface DeclarationListener {

	/** Duplicate the declaration (long press). */
	void onSearchResult(String formId);

	/** Open the declaration (tap). */
	void onDeclarationSelected(String declarationFormId);
}
