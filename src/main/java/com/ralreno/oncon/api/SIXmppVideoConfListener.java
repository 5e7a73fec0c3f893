package com.ralreno.oncon.api;

import java.util.ArrayList;

/** Told when a group's video conference starts, changes or ends (confno is the group's id). */
public interface SIXmppVideoConfListener {

	void initConf(ArrayList<SIXmppVideoConfInfo> confInfos);

	void startConf(String confno, String initiator);

	void updConf(SIXmppVideoConfInfo confInfo);

	void endConf(String confno);
}
