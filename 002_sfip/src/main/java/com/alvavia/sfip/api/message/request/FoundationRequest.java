/*
 * Abstract Serializable base that HelloWordRequest extends; it declares no fields.
 */
package com.alvavia.sfip.api.message.request;

import java.io.Serializable;

public abstract class FoundationRequest implements Serializable {
	private static final long serialVersionUID = 3893274932300640992L;
}
