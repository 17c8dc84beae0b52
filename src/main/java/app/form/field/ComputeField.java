/*
 * Shows a form value computed from a tree of operators taken from the field's ComputeDesc. The
 * constructor clones that tree and registers the field ids it references, then EventGate drives
 * setEventHandler, which evaluates the tree and pushes the result both into valueHolder and onto
 * the ComputedTextView. computedResult is the shared cache: it is filled by evaluation, by
 * loadData or loadFieldData from stored data, or by setValues from text. getReferencedValue and
 * getFieldData then read it. Evaluation and display only happen once the view is attached.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.ComputedTextView;
import com.c2s.formlib.model.items.ComputeDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import java.util.List;

import app.reference.ReferenceType;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import melvonia.Dependency;
import melvonia.EventGate;
import debug.DebugFlags;
import util.ErrorUtils;
import util.NumberConverter;

public class ComputeField extends BaseField {
	
	/**
	 * Rebuilds a field from a Parcel through the Parcel constructor, which restores only
	 * base-class state.
	 */
	public static final Parcelable.Creator<ComputeField> CREATOR = new Parcelable.Creator<ComputeField>() {
		@Override
		public ComputeField createFromParcel(Parcel in) {
			return new ComputeField(in);
		}
		
		@Override
		public ComputeField[] newArray(int size) {
			return new ComputeField[size];
		}
	};
	
	/**
	 * Each field gets its own clone, so updateReference can rewrite ids in it without touching the
	 * shared ComputeDesc.
	 */
	private Operator rootOperator; // instance de l'arbre d'opérateurs paramétré dans le champ formulaire

	/**
	 * Last evaluated or loaded result; null means "not yet computed" to getOperatorResult2 and "no
	 * value" to getReferencedValue.
	 */
	private OperatorResult computedResult;
	
	private ComputeDesc getComputeDesc() {
		return (ComputeDesc) fieldDesc;
	}
	
	public ComputeField(Parcel in){
		super(in);
	}
	
	/**
	 * The operator must be rebuilt before EventGate is created, so that binding already holds the
	 * referenced ids. A shadow field (isOmbragedField true) gets no view.
	 */
	public ComputeField(FieldDesc fieldDesc, FormManager formManager, ContainerField parent, boolean isOmbragedField) {
		super(fieldDesc, formManager, parent);
		rebuildOperator();
		this.updater = new EventGate(getFormContext(), this);
		if(!isOmbragedField)
			attachView();
	}
	
	@Override
	public void attachView() {
		view = new ComputedTextView(formManager.getActivity(), this);
		super.attachView();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public OperatorResult getOperatorResult2(){
		// While detached, a cached result is returned, else the base value; evaluation is lazy and
		// only happens once attached and nothing is cached. A division-type ArithmeticException
		// leaves computedResult null, so the next call retries.
		if(!attached) return computedResult==null?super.getOperatorResult2():computedResult; // ne pas évaluer si non attaché
		else if(computedResult==null&&rootOperator!=null){
			try{
				computedResult=rootOperator.eval(null, formManager.getManager(fieldDesc.id));
			}catch(ArithmeticException e){
				
			}
		} 
		return computedResult;
	}
	
	
	// permet de mettre à jour la liste des références de calcul ( les listeners des opérateurs)
	public void rebuildOperator(){
		Operator currentOperator=getComputeDesc().getRoot();
		// Clearing rootOperator when the descriptor has no root makes setEventHandler show an
		// evaluation error rather than a stale value.
		rootOperator=currentOperator==null?null:currentOperator.cloneOperator(); // clone l'opérateur de calcul
		
		if (rootOperator != null) {
			// Adds every control id the tree reads to binding, which is how changes to those
			// fields lead back to this one.
			binding.addIds(rootOperator.getAllControlReferences());
		}
	}

	public void updateReference(String oldId, String newId){
		if(rootOperator==null) return;
		rootOperator.updateWithFullId(oldId, newId);
	}
	
	@Override
	public void loadData() {
		super.loadData();
		// Restores a previously saved value so the field shows it before any recomputation.
		if(!this.valueHolder.isEmpty())	
			  computedResult=OperatorResult.fromFieldData(this.valueHolder.getData());  // si valeur initiale alors rajouter le resultat
	}

	@Override
	public Object getReferencedValue(BaseField field, ReferenceType referenceType, List<String> propertyParts) {
		// cast du resultat de calcul selon le type du champ dans lequel la référence est utilisée
		
		ItemType fieldType = field != null ? field.getFieldDesc().getFieldType() : ItemType.Unknown;
		if(computedResult!=null){
			switch (fieldType) {
				case Text : 
				case Label : 
				case ReadOnlyValue:
					return computedResult.toString(); 
				case CheckBox:	
					return computedResult.toBoolean();
				case Counter :
				case Digits : 				// cast un double en integer 
					return computedResult.toInt();   
				case Numeric : 
					return computedResult.toDouble(); 
				default : return null;
			}
		}
		else return null;
	}
	
	@Override
	public FieldData getFieldData() {
		return OperatorResult.toFieldData(this, computedResult); // crée le FieldData à partir du computedResult
	}
	
	@Override
	public void setValues(String values) {
		super.setValues(values);
		// A non-numeric string makes parseDouble throw; the exception is only logged and the
		// cached result stays unchanged.
		if(attached && !TextUtils.isEmpty(values)){
			try{
				OperatorResult r=new OperatorResult();
				r.EvalResultType=2;
				r.EvalResult=NumberConverter.parseDouble(values);

				this.computedResult=r;
			}catch(Exception e){
				LoggerRegistry.getLogger().logInfo(logTag,"Exception setValues " + e.getMessage());
				LoggerRegistry.getLogger().logInfo(logTag,"Exception setValues " + ErrorUtils.stackTraceToString(e.getStackTrace()));
			}
				
		}
	}

	@Override
	public String[] getDisplayValues() {
		if(!attached) return EMPTY_VALUES;
		StringFieldData sfd=null;
		if(valueHolder.getData()!=null){
			sfd=(StringFieldData) valueHolder.getData();
		}
		// Returns one line "label: value", with an empty value when valueHolder has no data.
		return new String[] { fieldDesc.label + ": " + (sfd==null?"":sfd.Value)};
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only base-class state is written; rootOperator and computedResult are not parceled here.
		super.writeToParcel(dest, flags);
	}

	@Override
	public void setEventHandler(Dependency dependency) {
		ComputedTextView textView = (ComputedTextView)view;

		// With no view or when not refreshable, nothing is evaluated and the refreshing flag is
		// left untouched.
		if (textView == null) return;
		if (!isRefreshable()) return;
		
		refreshing = true;
		if(DebugFlags.enabled)CrashLogger.getInstance().logNotice(logTag,String.format("Refresh formulaManager %1$s", fieldDesc.id));

		if(rootOperator!=null){
			try{
				// A child field resolves references from its parent's scope, a top-level field
				// from the root form manager.
				computedResult=rootOperator.eval(null, parent!=null ? 
						parent.formContext.scope.getBaseField(fieldDesc.id) :  // Si champ est enfant cherche dans les champs du scope parent
						formManager.getManager(fieldDesc.id));	// cherche la valeur dans le FormContext root
					
				// A null result or null EvalResult clears the stored data, so getFieldData and the
				// saved form do not keep an old value.
				if(computedResult==null || computedResult.EvalResult==null){				
					valueHolder.setData(null);
				}else{
					FieldData data=OperatorResult.toFieldData(this, computedResult);
					valueHolder.setData(data);
				}
				textView.setComputedValue(computedResult);
			}catch(ArithmeticException e){
				textView.setComputedValue(OperatorResult.createAsEvalException());
			}
		}else{
			textView.setComputedValue(OperatorResult.createAsEvalException());
		}

		refreshView(dependency, true);
		// refreshing is reset only after refreshView, so the flag covers the whole
		// evaluate-and-redraw sequence.
		refreshing = false;
	}
	

	@Override
	public void loadFieldData(FieldData fieldData) {
		// Stored data overwrites the cache without re-evaluating the operator; the view is updated
		// only if one exists.
		computedResult=OperatorResult.fromFieldData(fieldData); // rebuild l'OperatorResult

		ComputedTextView textView = (ComputedTextView)view;
		if(textView!=null){
			textView.setComputedValue(computedResult);
		}
	}
	
}
