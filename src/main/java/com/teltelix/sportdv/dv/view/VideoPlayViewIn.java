/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.teltelix.sportdv.dv.view;

public interface VideoPlayViewIn {
}
