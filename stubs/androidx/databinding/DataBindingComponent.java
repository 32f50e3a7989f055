// Stand-in for the DataBindingComponent interface that the data-binding compiler generates per app.
package androidx.databinding;

public interface DataBindingComponent {
}
