// Stand-in for the maker's client-library preference row (com.kiwi.db.PersistentUserPreference): the ORMLite
// table of the old KiwiGame.db; a row holds a string value or, when that is null, a boolean one.
package com.kiwi.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PersistentUserPreference")
public class PersistentUserPreference {
	@DatabaseField(id = true)
	public String name;
	@DatabaseField
	public String value;
	@DatabaseField
	public boolean bvalue;

	public PersistentUserPreference() {
	}

	public PersistentUserPreference(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PersistentUserPreference(String name, boolean bvalue) {
		this.name = name;
		this.bvalue = bvalue;
	}
}
