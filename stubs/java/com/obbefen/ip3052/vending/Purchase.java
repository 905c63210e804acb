/* Stand-in for the Google Play in-app billing helper's purchase record (never created here). */
package com.obbefen.ip3052.vending;

public class Purchase {
}
