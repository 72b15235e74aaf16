/*
 * An empty view model that declares no fields or methods.
 */
package barc.crop.khamari2.ui.infographic;

import androidx.lifecycle.ViewModel;

public class InfographicViewModel extends ViewModel {
}
