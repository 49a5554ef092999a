package com.teldatix.cloverleaf.upoc;

import java.util.Vector;

/**
* Xlator message object
*/
public class Xpm extends Rm {
    /** metadata for message **/
    public MessageMetadata metadata;
    private Vector inVals;
    
    String xlateId;

    /**
    * Xlator Private Message Constructor
    * @param xlateId        unique id representing a message
    * @throws           CloverleafException
    */
    Xpm(CloverEnv cloverEnv, String xlateId) throws CloverleafException {
        this.cloverEnv = cloverEnv;
        this.xlateId = xlateId;
        
        // The Tcl helpers are keyed by xlateId, so xlateId must be assigned first.
        initialiseTclHelpers(this.xlateId,"xpm");

        // Built last so the metadata receives an Xpm whose environment and id are already set.
        metadata = new MessageMetadata(this);
    }


    /*
     * Encodes the xlate data into an expanded message.
    */
    public Message xpmEncode() throws CloverleafException {
        Message emMsg = new Message(cloverEnv);
        // The handle returned by the Tcl xpmencode command for this xlateId becomes the message
        // handle.
        emMsg.setHandle(cloverEnv.evalR("xpmencode " + xlateId));
        return emMsg;
    }

    /*
     * This proc disposes of the message object created by the 'xpmencode' command.
    */
    public void xpmDispose(String tclObjName, Message msg) throws CloverleafException {
        // Pairs with xpmEncode; the same xlateId and the encoded message's handle are passed back
        // to Tcl.
        cloverEnv.evalR("xpmdispose " + xlateId + " " + tclObjName + " " + msg.getHandle());
    }

    /**
    * Get the vector of address nodes to be xlated
    * @throws           CloverleafException
    */
    public Vector getInAddresses() 
          throws CloverleafException {
        return cloverEnv.vectorFromList("xlateInList");
    }

    /**
    * Set the vector of xlated string values
    * @param outVals        vector of results
    * @throws           CloverleafException
    */
    void setOutVals(Vector outVals) throws CloverleafException {
	    // The whole vector becomes one Tcl list, so values containing spaces stay single elements.
	    TclList resultList = new TclList(outVals);    	
        cloverEnv.setVar("xlateOutVals",resultList.toString());
    }
    
    /**
    * Set the vector of xlated string values and the type of 
    * each string
    * @param outVals        vector of results
    * @throws           CloverleafException
    */
    void setOutValObjects(Vector outVals) throws CloverleafException {
    	// Both lists are presized to the output count; values and types are filled in step.
    	TclList resultList = 
    	  new TclList(outVals.size());
    	TclList typeList = 
          new TclList(outVals.size());
       	
       	int size = outVals.size();
       	Object obj;
       	for (int i = 0; i < size; ++i) {
            obj = outVals.elementAt(i);
    		// Entry i of xlateOutVals and entry i of xlateOutTypes always describe the same
    		// object.
    		resultList.addElement(Datum.getValue(obj));
    		typeList.addElement(Datum.getType(obj));
       	}
        cloverEnv.setVar("xlateOutVals",resultList.toString());
        cloverEnv.setVar("xlateOutTypes",typeList.toString());
    }

    /**
    * Set one xlated string value
    * @param outVal        result 
    * @throws           CloverleafException
    */
    void setOutVal(Object outVal) throws CloverleafException {
       // The value is stored as one counted list element, so embedded spaces or braces do not
       // split it into several values.
       cloverEnv.setVar("xlateOutVals",
       TclList.Tcl_ConvertCountedElement(outVal.toString()));
    }
    
    /**
    * Set one xlated string value and type
    * @param outValObject        result 
    * @throws           CloverleafException
    */
    void setOutValObject(Object outValObject) throws CloverleafException {
    	cloverEnv.setVar("xlateOutVals",
          TclList.Tcl_ConvertCountedElement(Datum.getValue(outValObject)));
    	// Unlike the value, the type string is stored as it is, without list conversion.
    	cloverEnv.setVar("xlateOutTypes",Datum.getType(outValObject));
    }

}
