package com.ixnonix.mbcmovieguide.helpers;

/**
 * Fixed lists of the registration form. Index 0 of listCountryNamesEn is the spinner's prompt and
 * stands for no country.
 */
public class Constants {
	public static final String[] listCountryNamesEn = { "Select your country", "Algeria", "Bahrain",
			"Comoros", "Djibouti", "Egypt", "Iraq", "Jordan", "Kuwait", "Lebanon", "Libya", "Mauritania",
			"Morocco", "Oman", "Palestine", "Qatar", "Saudi Arabia", "Somalia", "Sudan", "Syria", "Tunisia",
			"United Arab Emirates", "Yemen", "Afghanistan", "Australia", "Austria", "Belgium", "Brazil",
			"Canada", "China", "Cyprus", "Denmark", "Eritrea", "Ethiopia", "Finland", "France", "Germany",
			"Greece", "India", "Indonesia", "Iran", "Ireland", "Italy", "Japan", "Kenya", "Malaysia",
			"Netherlands", "New Zealand", "Nigeria", "Norway", "Pakistan", "Russia", "South Africa",
			"Spain", "Sweden", "Switzerland", "Turkey", "United Kingdom", "United States" };
}
