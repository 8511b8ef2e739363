// An entry of the game loop's queue: its type (16 repaint, 32 update, 48 key pressed,
// 64 key released, 80 exit) and the key code of a key event.
public final class GameEvent {

	public GameEvent(int type_, Object data_) {
		type = type_;
		data = data_;
	}

	int type;
	Object data;
}
