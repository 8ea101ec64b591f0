package mhwp.nds.rc;

import com.solvolia.rc.RCStbUIState;

/**
 * Modal state of the STB user interface as sent by the STB-State service, with the value
 * RCStbUIState uses for it.
 */
public enum RCStbModalState {

	IDLE(RCStbUIState.RCStbStateModalState_IDLE),

	DIGIT_ENTRY(RCStbUIState.RCStbStateModalState_DIGIT_ENTRY),

	ARROW_CHOICE(RCStbUIState.RCStbStateModalState_ARROW_CHOICE);

	private final int stbModelState;

	RCStbModalState(int stbModelState) {
		this.stbModelState = stbModelState;
	}

	public final int getStbModelState() {
		return stbModelState;
	}

	/**
	 * Returns null for a value no constant has, like RCReturnCode.get.
	 */
	public static RCStbModalState get(int modalState) {
		for (RCStbModalState state : values()) {
			if (state.stbModelState == modalState) {
				return state;
			}
		}
		return null;
	}
}
