/*
 * A serializable type that declares only its serial version id.
 */
package com.talritro.entity;

import java.io.Serializable;

public class Merchant implements Serializable {

	private static final long serialVersionUID = 1317795083931726833L;
}
