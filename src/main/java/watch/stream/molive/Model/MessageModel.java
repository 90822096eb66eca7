/*
 * One line of text with its Author; the same shape serves both chat lines and bullets.
 */
package watch.stream.molive.Model;

/**
 * A chat line or a bullet, stored under chats/<vid> or bullets/<vid>.
 */
public class MessageModel {
    public Author author;
    private String message;

    /**
     * Empty constructor for a mapper that fills the fields afterwards.
     */
    public MessageModel() {
    }

    public MessageModel(Author author, String message) {
        this.author = author;
        this.message = message;
    }

    public Author getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }
}
