/*
 * Holds one realized MMAPI Player per sound slot and plays one sound at a time. load creates and
 * realizes a player from a resource and records the slot's category flag. play skips sounds whose
 * flag bits are not all set in categoryMask, stops and deallocates every slot, then prefetches and
 * starts the requested sound with the given loop count. Failures in all of these are silently
 * ignored.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class SoundPlayer {

	public SoundPlayer(byte categoryMask, byte soundCount) {
		categoryMask_ = categoryMask;
		players = new Object[soundCount];
		flags = new byte[soundCount];
	}
	
	public final void load(byte index_, String path, String type, byte flag) {
		try {
			// Until a Player replaces it, the slot holds the path String, and the Player casts in
			// play and stop then throw into their catch blocks.
			players[index_] = path;
			InputStream is;
			if((is = getClass().getResourceAsStream(path)) == null) {
				return;
			}
			Player p;
			(p = Manager.createPlayer(is, type)).realize();
			players[index_] = p;
			flags[index_] = flag;
		}
		catch(Exception exception) {
			return;
		}
	}

	public final void play(byte index_, int loop) {
		try {
			// With mask 0b011, flag 0b010 plays and flag 0b100 is skipped. A flag of 0 always
			// passes.
			if((categoryMask_ & flags[index_]) != flags[index_]) {
				return;
			}
			if(index_ == -1) {
				return;
			}
			// Every slot is stopped first so only one sound plays.
			stopAll();
			if(players[index_] != null) {
				((Player) players[index_]).prefetch();
				((Player) players[index_]).setLoopCount(loop);
				((Player) players[index_]).start();
			}
		}
		catch(Exception exception) {
			return;
		}
	}
	
	public final void stopAll() {
		for(byte index_ = 0; index_ < players.length; index_++) {
			stop(index_);
		}
	}

	private void stop(byte index_) {
		if(index_ == -1) {
			return;
		}
		try {
			if(players[index_] != null) {
				((Player) players[index_]).stop();
				((Player) players[index_]).deallocate();
			}
		}
		catch(Exception exception) {
			return;
		}
	}
	
	byte flags[];
	Object players[];
	byte categoryMask_;
}
