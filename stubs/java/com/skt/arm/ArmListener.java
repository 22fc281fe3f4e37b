/*
 * Stand-in for com.skt.arm.ArmListener of the T store licence client (ARM), which no package
 * registry serves: told once ArmManager has a result.
 */
package com.skt.arm;

public interface ArmListener {

	public void onArmResult();
}
