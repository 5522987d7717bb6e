/*
 * Immutable value for one chat row: the constructor sets all four fields once and the getters only
 * read them. Nothing here checks the date format or rejects a null text or URL.
 */
package adapterItems;

/**
 * One chat message: its text, its date ("dd/MM/yyyy HH:mm:ss"), whether the user sent it, and
 * the sender's image URL.
 */
public class ChatItem {

	private final String text;
	private final String date;
	private final boolean isMe;
	private final String urlImage;

	public ChatItem(String text, String date, boolean isMe, String urlImage) {
		this.text = text;
		this.date = date;
		this.isMe = isMe;
		this.urlImage = urlImage;
	}

	public String getText() {
		return text;
	}

	public String getDate() {
		return date;
	}

	public boolean getIsMe() {
		return isMe;
	}

	public String getUrlImage() {
		return urlImage;
	}
}
