/*
 * Front panel events, listed in the same order as the native ids 0 to 15 mapped in HCMFrontPanel.
 */
package fr.evdefen.client.services.frontPanel;

public enum	EnumFrontPanelEvent
{
	FPE_F1, FPE_F2, FPE_F3, FPE_ScreenCopy, FPE_Programmable, FPE_Save, FPE_Step, FPE_Mode, FPE_Plus, FPE_Minus, FPE_OK,
	FPE_WheelPlus, FPE_WheelMinus, FPE_TouchScreenActivationToogle, FPE_License_AdvancedMode, FPE_PowerOff
}
