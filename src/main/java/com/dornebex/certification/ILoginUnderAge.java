/*
 * CertificationDialog reports here: onSuccess after certifying, onCancelClick when its close
 * button is used.
 */
package com.dornebex.certification;

public interface ILoginUnderAge {
    void onSuccess();

    void onCancelClick();
}
