/*
 * Position-indexed, read-only view of contacts for a list adapter.
 */
package com.dorviro.voca.contact.helper;

import android.content.Context;

public interface ContactsDataSet {
	public Contact get(Context applicationContext, int position);
	
	public int size();
}
