/*
 * Reads an OPML subscription list through SAX callbacks and turns it into channel objects and
 * labels. startElement tracks nesting in depth and path and keeps each element's lowercased
 * attributes. An outline with an xmlUrl becomes a ChannelObj in the inherited outlines list. An
 * outline without one becomes a label in nodesByDepth, which the outlines nested inside it
 * receive, and endElement leaves one level and releases that label to LabelPool.
 */
package app.feed;

import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;

import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel3.ChannelObj;
import app.channel3.LabelRecord;
import app.database.TransactionManager;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;
import pool.LabelChannelPool;
import pool.LabelPool;
import app.prefs.PreferenceStore.ChannelSettings;
import app.util.AppConstants;

public final class OpmlParser extends OpmlParserBase{
	public static final int NO_FLAGS;
	/**
	 * Computed once per parser and copied into every feed outline's level and every newly made
	 * label's priority.
	 */
	public final int rootFlags;

	public final HashMap<Integer,LabelRecord> nodesByDepth=new HashMap<>();

	static
	{
		NO_FLAGS=0;
	}

	public OpmlParser(URL baseUrl)
	{
		super();

		this.baseUrl=baseUrl;
		this.rootFlags=ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(AppContextHolder.appContext));
	}

	@Override
	public final void characters(char[] ch,int start, int length){
		for(int x=start;x<(length+start);x++) {
			textBuffer.append(ch[x]);
		}
	}

	/**
	 * A level is popped only when currentName is already empty, which means a child closed before
	 * this element did; closing a leaf just clears currentName. Example for
	 * <opml><body><outline/></body>: at </body> path is ".opml.body" and depth is 2, so delim is
	 * 5, path becomes ".opml" and depth 1. At </opml> the only dot is at index 0, so nothing is
	 * popped.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName){
		//endElement() just pops up a level in our path

	    if (TextUtils.isEmpty(currentName)) {//如果不是第一级的endElement
		    int delim=path.lastIndexOf(".");
	        if(delim>0) {
	        	attributes=depthAttributes.get(depth);
	            currentName=path.substring(delim + 1);
	            path=path.substring(0,delim);
	            --depth;
	        	// The label stored for the children of the element just closed is released to the
	        	// pool and forgotten.
	        	LabelRecord node=nodesByDepth.get(depth+1);
	        	nodesByDepth.remove(depth+1);
	        	if(null!=node)
	        		LabelPool.release(node,"GBN5ju9t4fenWkAvTXQc8udH");
	        }
	    }
		currentName="";
	}

	@Override
	public final void startCDATA(){
		inCdata=true;
	}

	@Override
	public final void startDocument(){
		depth=0;
		path="";
	    currentName="";
			
		depthAttributes.clear();
		attributes.clear();
		textBuffer.delete(0,textBuffer.length());
		inCdata=false;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes rawAttributes){
		if (!TextUtils.isEmpty(currentName)) {
			depth += 1;
			path+="."+currentName;
		}
		currentName=localName.toLowerCase(Locale.ENGLISH);

		attributes=depthAttributes.get(depth+1);
		if(null==attributes)
		{
			attributes=new HashMap<>();
			depthAttributes.put(depth+1, attributes);
		}
		else
      	{
      		attributes.clear();
      	}
		if(null!=rawAttributes)
		{
			int len=rawAttributes.getLength();
			String name,value;
			// Attributes are read from last to first with names lowercased under a fixed locale,
			// so lookups such as "xmlurl" match xmlUrl whatever the device locale is; if two share
			// a local name, the one earlier in the document is put last and wins.
			while(len-->0)
			{
				name=rawAttributes.getLocalName(len).toLowerCase(Locale.ENGLISH);
				value=rawAttributes.getValue(len);
				attributes.put(name, value);
			}
		}
		textBuffer.delete(0, textBuffer.length());

		if(true=="outline".equalsIgnoreCase(currentName))
		{
			String name;
			boolean hasFound=false;
			String xmlUrl=attributes.get("xmlurl");
			if(true!=TextUtils.isEmpty(xmlUrl))
			{

				// The normalised URL is the matching key: first against outlines already gathered
				// in this parse, so a feed listed twice gives one object, then against stored
				// channels, and only then is a new pooled ChannelObj made.
				xmlUrl=AppConstants.normalizeUrl(xmlUrl);
				for (ChannelObj outline:outlines) {
					if(true!=outline.subtitle.equals(xmlUrl)) {
						continue;
					}
					currentOutline=outline;
					hasFound=true;
					break;
				}
				if(false==hasFound){
					currentOutline=ChannelStore.findChannelByName(xmlUrl);
					if(null==currentOutline) {
						currentOutline=LabelChannelPool.acquire("FmU8G4GEsP4YDSbFQjLTa7z7");
						currentOutline.subtitle=xmlUrl;
					}
					outlines.add(currentOutline);
				}

				name=attributes.get("title");
				if(true==TextUtils.isEmpty(name))
					name=attributes.get("text");
				currentOutline.itemTitle=name;;
				currentOutline.description=attributes.get("htmlurl");
				currentOutline.mode=1;
				currentOutline.level=rootFlags;


				// The enclosing folder stored its label under its own depth+1, and opening this
				// child raised depth by one, so the label is found under this outline's depth.
				LabelRecord group=nodesByDepth.get(depth);
				if(null!=group)
				{
					currentOutline.putExtra(null, 256, group.labelId, 1);
				}
			}
			else
			{
				LabelRecord category=null;
				String mergedTitle=attributes.get("globaltitle");
				if(false==TextUtils.isEmpty(mergedTitle))
				{
					category=LabelStore.findLabelByName(new TransactionManager(1),mergedTitle);
				}
				if(null==category)
				{
					String label=attributes.get("title");
					if(true==TextUtils.isEmpty(label))
					{
						label=attributes.get("text");
					}
					if(false==TextUtils.isEmpty(label))
					{
						category=LabelStore.findLabelByValue(new TransactionManager(1), label);
					}

					if(null==category&&false==TextUtils.isEmpty(label))
					{
						category=LabelPool.acquire("Fncqff9dze3rmYhPcpamvGw6");
						category.type="CU";
						category.name=(true==TextUtils.isEmpty(mergedTitle))?null:mergedTitle;
						category.displayName=label;
						category.visibility=1;
						category.priority=rootFlags;
						LabelStore.saveLabel(category);
					}
				}
				// Stored even when null, so outlines under a folder that has no usable title get
				// no label.
				nodesByDepth.put(depth+1, category);
			}
		}
	}

}
