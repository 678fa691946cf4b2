/*
 * Read-only holder of a division name and dealer code, exposed through getters.
 */
package com.ps.perfectotc.Entities;

public class Division {

    String division_name, dealer_code;

    public String getDivision_name() {
        return division_name;
    }

    public String getDealer_code() {
        return dealer_code;
    }

}
