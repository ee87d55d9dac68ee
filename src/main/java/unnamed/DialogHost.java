package unnamed;

// Marks a class that may raise the app's dialogs and notifications
public interface DialogHost {
}
