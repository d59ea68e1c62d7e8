package com.renlevex.VisioSample.Interfaces;

import com.renlevex.VisioSample.Blocks.VgMyMapManagerListParser;

/**
 * Interface for remote map server querying, user account query, map download/removal
 * Some instances may use this interface in order to provide a user friendly interface
 * for the remote maps server query and map download and removal.
 * 
 * Obviously if no internet connection is available the implementation of this interface
 * won't be of much help to run the basic example application :)
 * 
 */
public interface VgMyRemoteMapManager {
	
	/**
	 * Configuration of a VgMyRemoteMapManager.
	 */
	class VgMyRemoteMapManagerConfig {

		public String 								mServerURL;			// Server Path
		public String								mUsername;			// User login
		public String								mPassword;			// User password
		public String								mHash;				// User hash
		/**
		 * Defaults to "descriptor.json" in the constructor.
		 */
		public String 								mHashSlotIndexFilename;// Hash slot index filename ("descriptor.json")
		public VgMyRemoteMapManagerCallback			mCallback;			// Callback for download/list callback
		/**
		 * The setters keep this in step with the login method: 0 for username/password, 1 for
		 * hash.
		 */
		public int									mVersionAPI;

		public VgMyRemoteMapManagerConfig()
		{
			super();
			mHashSlotIndexFilename = "descriptor.json";
			mVersionAPI = 0;
		}

		/**
		 * Set the login username.
		 * This function sets the mUsername and throws if a hash is already set.
		 */
		public void setUsername(String pUsername) throws Exception
		{
			// The value is stored and mVersionAPI is reset before the check. Both stay changed
			// even when this throws.
			mUsername = pUsername;
			mVersionAPI = 0;
			if (mHash != null)
				throw new Exception("VgMyRemoteMapManagerConfig setUsername: Cannot use username/password and hash at the same time");
		}

		/**
		 * Set the login password.
		 * This function sets the mPassword and throws if a hash is already set.
		 */
		public void setPassword(String pPassword) throws Exception
		{
			// As with setUsername, the password is stored before the hash check can throw.
			mPassword = pPassword;
			mVersionAPI = 0;
			if (mHash != null)
				throw new Exception("VgMyRemoteMapManagerConfig setPassword: Cannot use username/password and hash at the same time");
		}

		/**
		 * Set the hash.
		 * This function sets the mHash and throws if a username or password is already set.
		 */
		public void setHash(String pHash) throws Exception
		{
			// The hash is stored and mVersionAPI is set to 1 before the check. Both stay changed
			// even if a username or password makes this throw.
			mHash = pHash;
			mVersionAPI = 1;
			if ((mUsername != null) || (mPassword != null))
				throw new Exception("VgMyRemoteMapManagerConfig setHash: Cannot use username/password and hash at the same time");
		}

	}

	/**
	 * Results of list and downloadMap are delivered through this callback, with eSuccess or
	 * eFailed.
	 */
	interface	VgMyRemoteMapManagerCallback {
		enum			ErrorCode {
			eSuccess,
			eFailed
		}

		/**
		 * pList holds the parsed list of remote maps.
		 */
		void 			listFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pError, VgMyMapManagerListParser pList);
		/**
		 * pConfigFilePath is the local configuration path of the downloaded map.
		 */
		void 			mapDownloadFinished(VgMyRemoteMapManager pRemoteMapManager, ErrorCode pError, String pConfigFilePath);
	}

	boolean 		list();
	
	/**
	 * The boolean reports whether the request was accepted. The outcome arrives through the
	 * callback.
	 */
	boolean 		downloadMap(VgMyMapManagerListParser.Entry pMapEntry);
	boolean 		removeLocalMap(String pMapId);
	boolean 		removeLocalMaps();
	
	String			getLocalConfigPathForMap(String pId);

	void 			release();
}
