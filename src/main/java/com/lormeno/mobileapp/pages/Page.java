package com.lormeno.mobileapp.pages;

/**
 * A REST page that the module loader launches; PageFactory makes them.
 */
public interface Page {
}
