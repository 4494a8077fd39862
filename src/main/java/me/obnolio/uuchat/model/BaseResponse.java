/*
 * Base for responses; each carries the shared head with return status.
 */
package me.obnolio.uuchat.model;

public class BaseResponse extends BaseModel {

	public Head head;
}
