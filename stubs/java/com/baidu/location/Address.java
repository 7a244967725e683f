/* Stand-in for the address part of a Baidu location fix (not served; vendor cloud). */
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
