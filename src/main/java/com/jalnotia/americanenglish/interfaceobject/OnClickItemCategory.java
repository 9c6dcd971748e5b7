/*
 * Declares one callback that receives an int position from whoever calls it.
 */
package com.jalnotia.americanenglish.interfaceobject;

public interface OnClickItemCategory {
	void onClickTest(int position);
}
