package com.aldadex.general.operation;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A patient's operation plan (operation.plist): its title, the date of the operation, the steps to
 * be reminded of and the info list plist that goes with it. The plist keys are named after the
 * fields; operations is an array of step dictionaries. Kept as Gson JSON under
 * "OPERATION_CONFIG_<id>".
 */
public class OperationConfig extends PlistObject implements Serializable {
	
	private String title;
	private String infoPlistName;
	private Date operationDate;
	private ArrayList<Operation> operations = new ArrayList<Operation>();
	
	public OperationConfig(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		infoPlistName = getStringFromDic("infoPlistName", dic);
		operationDate = getDateFromDic("operationDate", dic);
		
		NSArray array = (NSArray) dic.objectForKey("operations");
		if (array != null) {
			for (int i = 0; i < array.count(); i++) {
				operations.add(new Operation((NSDictionary) array.objectAtIndex(i)));
			}
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getInfoPlistName() {
		return infoPlistName;
	}
	
	public Date getOperationDate() {
		return operationDate;
	}
	
	public ArrayList<Operation> getOperations() {
		return operations;
	}
}
