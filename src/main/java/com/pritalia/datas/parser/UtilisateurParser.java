/*
 * Fills a User from a JSON response. It writes into the User given at construction or, by default,
 * into the current user held by ContainerActivity. parse first unwraps the content and data
 * wrappers down to the first user object. It then reads one of two field layouts: a short layout
 * when isPositionAvailable is present, otherwise the full profile. An error key makes parse return
 * null after recording the message on the held User.
 */
package com.pritalia.datas.parser;

import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.User;
import com.pritalia.ui.activity.ContainerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilisateurParser 
	extends Parser<User> {
	/**
	 * This is the User that parse changes and returns. With the no-argument constructor it can be
	 * the shared current user, which is then updated in place.
	 */
	private User u;
	
	public UtilisateurParser(){
		// Falls back to a new User when there is no current user.
		if(ContainerActivity.getCurrentUser()!= null){
			u = ContainerActivity.getCurrentUser();
		}else{
			u = new User();
		}
	}
	
	public UtilisateurParser(User user){
		u = user;
	}
	@Override
	public User parse(Object json) throws JSONException { 
		// Logs the whole raw JSON at info level on every call.
		logger.i(json.toString());
		JSONObject obj = (JSONObject)json;
		// count defaults to 1 when the key is missing.
		if ( obj.has( "count" ) )
        	u.setCount( obj.getInt( "count" ) );
        else
        	u.setCount(1);

		User user;
		// On error the message and count are still written to u, but the caller receives null.
		if ( obj.has( "error" ) ) {
			u.setError( obj.getString( "error" ) );
			user = null;
		} else {
			
			// content may be an object or a non-empty array. For an array only its first element
			// is used, and an empty array leaves obj unchanged.
			if(obj.has("content") && obj.optJSONObject("content")!=null){
		    	obj = obj.getJSONObject("content");
		    } else if(obj.has("content") && obj.optJSONArray("content")!=null && obj.optJSONArray("content").length()>0){
		    	
		    	obj = obj.getJSONArray("content").getJSONObject(0);
		    }
			
			// This runs after content is unwrapped, so content.data[0] is reached. A data key
			// holding a non-array throws JSONException.
			if(obj.has("data") && obj.getJSONArray("data").length()>0){
		    	obj = obj.getJSONArray("data").getJSONObject(0);
		    }
			
			// optJSONObject gives null for a non-object value, so the picture is left unchanged.
			if (obj.has( "originalPicture" ) ) {
				JSONObject original = obj.optJSONObject( "originalPicture" );
				if( original != null )
					u.setOriginalPicture( Picture.fromJson( original ) );
			}
			
			if (obj.has( "profilePicture" ) ) {
				JSONObject profile = obj.optJSONObject( "profilePicture" );
				if( profile != null )
					u.setProfilePicture( Picture.fromJson( profile ) );
			}
			
			// The presence of isPositionAvailable selects the short layout. Fields that belong
			// only to the full layout are left untouched on u.
			if ( obj.has( "isPositionAvailable" ) ) {
				// Format json position
				
				u.setCustomerId(obj.optString("customerId"));
				u.setCenterId(obj.optInt("centerId"));
				u.setGigyaId(obj.optString("gigyaId"));
				u.setSnsId(obj.optString("snsId"));
				u.setNickname(obj.optString("nickname"));
				u.setPositionAvailable(obj.optBoolean("isPositionAvailable"));
				u.setPushId(obj.optString("pushId"));
				
				// The relationship flags use getBoolean. They are set only when present and throw
				// on a value that cannot be converted to a boolean.
				if ( obj.has( "isSubscribedTo" ) )
					u.setSubscribedTo(obj.getBoolean("isSubscribedTo"));
				
				if ( obj.has( "isSubscribedBy" ) )
					u.setSubscribedBy(obj.getBoolean("isSubscribedBy"));
			
				if ( obj.has( "isContact" ) )
					u.setContact(obj.getBoolean("isContact"));
				
				if ( obj.has( "isPendingContactRequest" ) )
					u.setPendingContactRequest(obj.getBoolean("isPendingContactRequest"));
				
			} else {
			
				// The opt readers give 0, false or an empty string for missing keys, so each field
				// here is overwritten even when the key is absent from the JSON.
				u.setId( obj.optInt( "id" ) );
				u.setCustomerId(obj.optString("customerId"));
				// The key here is centerID with setCenterID, while the short layout reads centerId
				// with setCenterId.
				u.setCenterID( obj.optInt( "centerID" ) );
				u.setGigyaId( obj.optString("gigyaId") );
				u.setCountryCode( obj.optString( "countryCode" ) );
				u.setBarCode( obj.optString( "barCode" ) );
				u.setEmail( obj.optString( "email" ) );
				u.setFirstName( obj.optString( "firstName" ) );
				u.setLastName( obj.optString( "lastName" ) );
				u.setNickname( obj.optString( "nickname" ) );
				u.setCityCode( obj.optString( "cityCode" ) );
				u.setBirthDate( obj.optString( "birthDate" ) );
				u.setGender( obj.optString( "gender" ) );
				u.setPhone( obj.optString( "phone" ) );
			
				u.setVIP( obj.optBoolean( "isVIP" ) );
				u.setOptinEmail( obj.optBoolean( "optinEmail" ) );
				u.setOptinSMS( obj.optBoolean( "optinSMS" ) );
				u.setCreatedFrom(obj.optString( "createdFrom" ) );
				u.setCreatedAt(obj.optString( "createdAt" ) );
				u.setLastModified(obj.optString( "lastModified" ) );
				u.setCompanyName(obj.optString( "companyName" ) );
				u.setRegistrationNumber(obj.optString( "registrationNumber" ));
				u.setCreatedBy(obj.optInt( "createdBy" ));
				u.setActivated(obj.optBoolean( "isActivated" ));
				
				u.setHasDigitalCard(obj.optBoolean("hasDigitalCard"));
				u.setPrinted(obj.optBoolean("isPrinted"));
				u.setHasOtherCompany(obj.optBoolean("hasOtherCompany"));
				u.setSynchronized(obj.optBoolean("isSynchronized"));
				
								
				// Only city and street1 are copied from address. An address that is not an object
				// throws JSONException.
				if ( obj.has("address") ) {
					JSONObject address = obj.getJSONObject("address");
					u.setCity(address.optString("city"));
					u.setStreet(address.optString("street1"));
				}
				
			// cardUID and tag are set only in this full-profile branch.
			u.setCardUID(obj.optString( "cardUID" ));
			u.setTag(obj.optString ( "tag" ));
			}
			user = u;
		}
		return user;
	}
	
}
