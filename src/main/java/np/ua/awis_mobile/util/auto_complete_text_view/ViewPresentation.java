/*
 * Pairs any object with the text lines shown for it in a suggestion list, so a picked row can
 * return that object through getObject.
 */
package np.ua.awis_mobile.util.auto_complete_text_view;

public class ViewPresentation<T> implements ListViewPresentation {
    T object;
    String firstLine;
    String secondLine;

    public ViewPresentation(T object, String firstLinePresentation) {
        this(object, firstLinePresentation, null);
    }

    public ViewPresentation(T object, String firstLinePresentation, String secondLinePresentation) {
        this.object = object;
        firstLine = firstLinePresentation;
        secondLine = secondLinePresentation;
    }

    public String getFirstLinePresentation() {
        return firstLine;
    }

    public String getSecondLinePresentation() {
        return secondLine;
    }

    public T getObject() {
        return object;
    }

    public String toString(){
        // Without a second line this yields "text\nnull", since string concatenation writes null
        // as the word.
        return firstLine + "\n" + secondLine;
    }
}
