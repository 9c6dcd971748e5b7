/*
 * Declares sound callbacks; playSoundSd is overloaded for a String path or an int position.
 */
package com.jalnotia.americanenglish.interfaceobject;

public interface OnClickPhrase {
	void playSoundAsset(String name);
	void playSoundSd(String soundPath);
	void playSoundSd(int Pos);
}
