/*
 * Each constant carries its Locale and the codes that name it. fromCode and fromName scan the
 * constants in declaration order and fall back to DEFAULT, so a null argument, which equals no
 * code or name, also gives English.
 */
package com.selrelix.library.model;

import java.util.Locale;

/**
 * The languages the library knows. Lookups never answer null: anything unknown is English.
 * The stored form is the constant's name (toString), which fromName reads back.
 */
public enum Language {

	English(new Locale("en"), "en"),
	// Android and older Java name Hebrew "iw", newer Java "he".
	Hebrew(new Locale("iw"), "iw", "he");

	public static final Language DEFAULT = English;

	private final Locale locale;
	private final String[] codes;

	Language(final Locale locale, final String... codes) {
		this.locale = locale;
		this.codes = codes;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * The language of an ISO 639 code such as Locale.getLanguage() gives, ignoring case.
	 */
	public static Language fromCode(final String languageCode) {
		for (final Language language : values()) {
			for (final String code : language.codes) {
				// Example: "HE" and "iw" both give Hebrew, while "fr" matches nothing and gives
				// English.
				if (code.equalsIgnoreCase(languageCode)) return language;
			}
		}
		return DEFAULT;
	}

	/**
	 * The language stored under its name, ignoring case; "" and unknown names give the default.
	 */
	public static Language fromName(final String name) {
		for (final Language language : values()) {
			if (language.name().equalsIgnoreCase(name)) return language;
		}
		return DEFAULT;
	}
}
