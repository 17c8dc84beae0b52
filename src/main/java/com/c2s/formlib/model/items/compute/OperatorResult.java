package com.c2s.formlib.model.items.compute;

import android.text.TextUtils;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import java.util.Date;

import app.core.BaseApplication;

import app.form.field.BaseField;

import app.resources3.StringRes;

import util.BooleanConverter;
import util.DateUtils;
import util.IntegerConverter;
import util.LongConverter;
import util.NumberConverter;
import util.NumberFormatter;

public class OperatorResult
{
    /**
     * Codes for EvalResultType; the casts below expect EvalResult to hold a Double for ERT_DOUBLE,
     * a Date for ERT_TIME, a Long for ERT_DURATION and a String for ERT_STRING.
     */
    public static final int ERT_ERROR = -1;
    public static final int ERT_INT = 0;
    public static final int ERT_LONG = 1;
    public static final int ERT_DOUBLE = 2;
    public static final int ERT_DATE = 3;
    public static final int ERT_TIME = 4;
    public static final int ERT_DATETIME = 5;
    public static final int ERT_DURATION = 6;
    public static final int ERT_STRING = 7;
    public static final int ERT_BOOLEAN = 8;
    public static final int ERT_LISTCHOICE = 9;
    public static final int ERT_LISTTASK = 10;
    public static final int ERT_CHOICE = 11;


    public Object EvalResult;
    public String EvalErrorMessage;

    public int EvalResultType;


    public static OperatorResult createAsBooleanResult(Boolean value)
    {
        OperatorResult or = new OperatorResult();

        or.EvalResult = value;
        or.EvalResultType = ERT_BOOLEAN;

        return or;
    }

    private static OperatorResult createAsError(String msg)
	{
		OperatorResult or = new OperatorResult();

		or.EvalResult = null;
		or.EvalResultType = ERT_ERROR;
		or.EvalErrorMessage = msg;

		return or;
	}

    public static OperatorResult createAsEvalException()
    {
    	return createAsError(BaseApplication.getInstance().getString(StringRes.eval_error));
    }

    public static OperatorResult createAsOperationNotAllowed()
    {
    	return createAsError("Operation non autorisée");
    }

    public static OperatorResult createAsInvalidType()
    {
    	return createAsError("Type non reconnu");
    }

    /**
     * Returns null for a null input, for data other than StringFieldData and for a null raw
     * string; any other input gets a result, with ERT_STRING as the fallback.
     */
    public static OperatorResult fromFieldData(FieldData inValue)
    {
        if (inValue == null) return null;

        StringFieldData sValue;

        if (inValue instanceof StringFieldData)
            sValue = (StringFieldData) inValue;
        else
            sValue = null;

        if (sValue != null)
        {
            String sRaw = sValue.Value;

            if (sRaw != null)
            {
	            OperatorResult or = new OperatorResult();

	            // Matches five characters with a colon at index 2, such as "08:45". The value is the
	            // parsed Date, as every ERT_TIME reader expects.
	            if (sRaw.length() == 5 && sRaw.charAt(2) == ':' && DateUtils.parseShortTime(sRaw) != null)
	            {
	                or.EvalResultType = ERT_TIME;
	                or.EvalResult = DateUtils.parseShortTime(sRaw);

	                return or;
	            }

	            // Only a dot after the first character starts the decimal attempt, so "3.5"
	            // becomes ERT_DOUBLE 3.5; text with no dot, or whose parse gives null, moves on to
	            // the whole-number attempt.
	            if (sRaw.indexOf('.') > 0)
	            {
	                Double doubleRaw = NumberConverter.parseDouble(sRaw);

	                if (doubleRaw != null)
	                {
	                    or.EvalResultType = ERT_DOUBLE;
	                    or.EvalResult = doubleRaw;

	                    return or;
	                }
	            }

	            Long longRaw = LongConverter.parseLong(sRaw);

	            if (longRaw != null) // numeric
	            {
	                // Both bounds are exclusive, so "42" gives ERT_INT 42 while "2147483647",
	                // equal to Integer.MAX_VALUE, stays ERT_LONG.
	                if (longRaw < Integer.MAX_VALUE
	                        && longRaw > Integer.MIN_VALUE)
	                {
	                    or.EvalResultType = ERT_INT;
	                    or.EvalResult = longRaw.intValue();
	                }
	                else
	                {
	                    or.EvalResultType = ERT_LONG;
	                    or.EvalResult = longRaw;
	                }

	                return or;
	            }

	            // Reached only when the text is neither a time, a decimal nor a whole number;
	            // anything the boolean parser does not recognise is kept as the raw string.
	            Boolean boolRaw = BooleanConverter.parseBooleanOrNull(sRaw);

	            if (boolRaw != null)
	            {
	                or.EvalResultType = ERT_BOOLEAN;
	                or.EvalResult = boolRaw;

	                return or;
	            }

	            or.EvalResultType = ERT_STRING;
	            or.EvalResult = sRaw;

	            return or;
            }
        }

        return null;
    }

    /**
     * Gives the stored text: errors give their message, decimals and durations go through the
     * number and ISO duration formatters, times through the short time format and the rest through
     * toString. EvalResult must not be null, which toFieldData checks before calling.
     */
    private String stringifyResult()
    {
        String result = "";

        switch (EvalResultType)
		{
		case ERT_ERROR:
			result = EvalErrorMessage;
			break;
		case ERT_INT:
			result = String.valueOf(EvalResult);
			break;
		case ERT_LONG:
			result = String.valueOf(EvalResult);
			break;
		case ERT_DOUBLE:
			result = NumberConverter.formatUsOrDefault((Double)EvalResult, null);
			break;
		case ERT_DATE:
			result = EvalResult.toString();
			break;
		case ERT_TIME:
			result = DateUtils.formatShortTime((Date)EvalResult);
			break;
		case ERT_DATETIME:
			result = EvalResult.toString();
			break;
		case ERT_DURATION:
			result = DateUtils.formatIsoDuration((Long)EvalResult);
			break;
		case ERT_STRING:
			result = EvalResult.toString();
			break;
		case ERT_BOOLEAN:
			result = EvalResult.toString();;
			break;
		default:
			result = EvalResult.toString();;
			break;
		}

        return result;
    }

    /**
     * Wraps the result as string data under the field's own id, label and type, or returns null
     * when the result, the field or its description is missing. A result with a null value, which
     * includes every error built by createAsError, is stored as an empty string rather than as its
     * message.
     */
    public static FieldData toFieldData(BaseField field, OperatorResult result)
    {
        if (result == null || field == null)
            return null;

        FieldDesc fDesc = field.getFieldDesc();

        if (fDesc == null)
            return null;

        String value = null;

        if (result.EvalResult != null)
            value = result.stringifyResult();
        else
            value = "";

        FieldData value2 = new StringFieldData(fDesc.id, fDesc.label, fDesc.getFieldType(), value);

        return value2;
    }

    /**
     * Emptiness depends on the code: a choice without a value, a list with no entries, a null or
     * zero-length string, a false boolean and a null date or date-time count as empty, while every
     * other code, numbers, times, durations and errors included, counts as filled.
     */
    public boolean isEmpty()
	{
    	boolean result;

    	if (EvalResultType == ERT_CHOICE)
    	{
    		result = (EvalResult == null  || TextUtils.isEmpty(((Choice)EvalResult).getChoiceValue()));
    	}
    	else if (EvalResultType == ERT_LISTCHOICE)
    	{
    		result = (EvalResult == null  || ((ChoiceList)EvalResult).size() == 0);
    	}
    	else if (EvalResultType == ERT_STRING)
    		result = (TextUtils.isEmpty((String)EvalResult));
    	else if (EvalResultType == ERT_BOOLEAN)
    		result = !(Boolean)EvalResult;
    	else if (EvalResultType == ERT_DATE || EvalResultType == ERT_DATETIME)
    		result = (EvalResult == null);
    	else
    		result = false;

    	return result;
	}


    public Boolean toBoolean()
    {
    	if (EvalResultType != ERT_BOOLEAN)
    		return null;

    	return (Boolean)EvalResult;
    }

    /**
     * Accepts only the three numeric codes, so a numeric string held as ERT_STRING gives null
     * rather than being parsed.
     */
    public Double toDouble()
    {
    	if (EvalResultType == ERT_INT || EvalResultType == ERT_LONG || EvalResultType == ERT_DOUBLE)
    		return NumberConverter.toDouble(EvalResult);
    	else
    		return null;
    }

    public Integer toInt()
    {
    	if (EvalResultType == ERT_INT || EvalResultType == ERT_LONG || EvalResultType == ERT_DOUBLE)
    		return IntegerConverter.toInteger(EvalResult, null);
    	else
    		return null;
    }

    /**
     * Display form: an error gives its message; any other null value gives "".
     */
    @Override
    public String toString()
    {
    	if (EvalResult == null)
    		return EvalResultType == ERT_ERROR ? EvalErrorMessage : "";

    	if (EvalResultType == ERT_ERROR)
    		return EvalErrorMessage;
    	else if (EvalResultType == ERT_DOUBLE)
    		return NumberFormatter.formatFlexible((Double)EvalResult);
    	else if (EvalResultType == ERT_DURATION)
    		return DateUtils.formatDurationLocalized((Long)EvalResult);
    	else
    		return EvalResult.toString();
    }

}
