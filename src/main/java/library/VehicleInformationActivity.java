/*
 * Collects a vehicle's branch, colour, model and plate from four text fields; when the confirm
 * button is tapped it writes each value to UserSession and closes.
 */
package library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.br.urbamobi.R;

import library.component.MyFontButton;
import library.utils.UserSession;

public class VehicleInformationActivity extends Activity implements View.OnClickListener{

    private EditText branchInput;
    private EditText colorInput;
    private EditText modelInput;
    private EditText plateInput;

    private String branchKey = "car_branch";
    private String colorKey = "car_color";
    private String modelKey = "car_model";
    private String plateKey = "car_plate";

    @Override
    public void onClick(View view){

        if (view.getId() == R.id.confirm_vehicle_information) {
            // Each value is stored as typed, so an empty field stores an empty string; a new
            // UserSession is built for each setter.
            new UserSession(this).setCarBranch(this.branchInput.getText().toString());
            new UserSession(this).setCarColor(this.colorInput.getText().toString());
            new UserSession(this).setCarModel(this.modelInput.getText().toString());
            new UserSession(this).setCarPlate(this.plateInput.getText().toString());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_information_dialog);
        ((MyFontButton)findViewById(R.id.confirm_vehicle_information)).setOnClickListener(this);

        findViewById(R.id.confirm_vehicle_information);
        // These fields must be bound before any click, because onClick reads all four.
        this.branchInput = ((EditText)findViewById(R.id.carBranch));
        this.colorInput = ((EditText)findViewById(R.id.carColor));
        this.modelInput = ((EditText)findViewById(R.id.carModel));
        this.plateInput = ((EditText)findViewById(R.id.carPlate));
    };
}
