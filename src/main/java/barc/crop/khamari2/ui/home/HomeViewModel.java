/*
 * A view model with no state or behaviour of its own.
 */
package barc.crop.khamari2.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
