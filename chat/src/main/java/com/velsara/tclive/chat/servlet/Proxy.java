package com.velsara.tclive.chat.servlet;

import com.velsara.red5.lib.flash.ConnectionManager;
import com.velsara.tclive.chat.app.TCManager;
import com.velsara.tclive.vo.Room;
import com.velsara.tclive.vo.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 共用代理模块，执行各种命令,导出对应格式的xml
 *
 */
public class Proxy extends HttpServlet {
	private static ConnectionManager connectionManager = ConnectionManager.getInstance();
	private static TCManager tcManager = TCManager.getInstance();
	
	/**
	 * Constructor of the object.
	 */
	public Proxy() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		 // GET and POST are handled identically, so the action can come from either the query
		 // string or a form body.
		 doPost(request,response);
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Type and encoding are set before getWriter so the writer uses UTF-8 for the Chinese text
		// in names.
		response.setContentType("text/html;charset=UTF-8");  
        response.setCharacterEncoding("UTF-8"); 
		PrintWriter out = response.getWriter();  
        Element root = new Element("root");  
        Document doc = new Document(root);
       
        // An unknown or missing action matches no branch and the response is an empty root
        // element.
        String Action = request.getParameter("action");
        
        // Stays 0 when the action is unknown or the list is null, so every recognised action still
        // emits a total of "0" instead of omitting it.
        Integer total = 0;
     
        //房间用户列表(按房间ID号)
		if("roomUserList".equals(Action)) {
        	//获得指定房间的用户列表
			String roomId = request.getParameter("roomID");
			// The lookup key is "room_" followed by the raw parameter; a missing roomID gives
			// "room_null", so the request reads a room key rather than failing.
			List<User> userList = tcManager.getRoomUserList("room_" + roomId);
			
			Element userLists = new Element("userList");
	        
	        Element user = null;
	        if(userList!=null){
	        	total = userList.size();
	        	user2xml(userList, userLists, user);
	        }
	        root.addContent(userLists);
	       
	       //添加总数
	       Element totalE = new Element("total");
			totalE.addContent(total.toString());
			root.addContent(totalE);
        }	
        //房间列表
        else if("roomList".equals(Action)){
        	List<Room> list = tcManager.getRoomList();
        	// The room list is wrapped in an element named userList as well, so clients read both
        	// lists from the same tag.
        	Element userLists = new Element("userList");
        	Element user = null;
			if(list!=null){
				total = list.size();
				room2xml(list, userLists, user);
			}
			root.addContent(userLists);
			
			//添加总数
			Element totalE = new Element("total");
			totalE.addContent(total.toString());
			root.addContent(totalE);
        }
        //房间数量
        else if("roomNum".equals(Action)){
        	// Only the size of the room list is reported; no room elements are written.
        	List<Room> list = tcManager.getRoomList();
        	if(list!=null){
        		total = list.size();
        	}
        	//添加总数
			Element totalE = new Element("total");
			totalE.addContent(total.toString());
			root.addContent(totalE);				
        }
        //总人数
        else if("totalNum".equals(Action)){
        	// The total counts every connection held by the connection manager, not users of one
        	// room.
        	List list = connectionManager.getConnectionList();
			if(list!=null){
				total = list.size();
			}
			
			//添加总数
			Element totalE = new Element("total");
			totalE.addContent(total.toString());
			root.addContent(totalE);
        }
        
       
        //将doc中的XML写入到输出流中  
        new XMLOutputter().output(doc, out);  
        
	}
	
	/**
	 * The user argument is only a scratch variable reassigned on every pass; the caller's value is
	 * never read or changed.
	 */
	public void room2xml(List<Room> list ,Element users,Element user){
		for (int i = 0; i < list.size(); i++) {
			user = new Element("room");
			Room temp = list.get(i);
			//先将它的各个子元素写好
			Element id = new Element("id");
			id.addContent(temp.getId());						//都已经是String类型了
			user.addContent(id);
			Element roomName = new Element("roomName");
			roomName.addContent(temp.getRoomName());
			user.addContent(roomName);
			Element lock = new Element("lock");
			// Concatenating with "" turns the lock value into text, since addContent here is given
			// strings.
			lock.addContent(temp.getLock()+"");
			user.addContent(lock);

			
			//再将user添加到users中，因为一个users里面可以包含多个user
			users.addContent(user);									//不能够再这里输出这些元素，而是在末尾，将整个users输出再输出
		}
	}

	public void user2xml(List<User> list, Element users,Element user) {
		for (int i = 0; i < list.size(); i++) {
			user = new Element("user");
			User temp = list.get(i);
			//先将它的各个子元素写好
			Element clientID = new Element("clientID");
			clientID.addContent(temp.getClientID());
			user.addContent(clientID);
			Element ID = new Element("id");
			ID.addContent(temp.getId());						//都已经是String类型了
			user.addContent(ID);
			Element account = new Element("account");
			account.addContent(temp.getAccount());
			user.addContent(account);
			Element name = new Element("name");
			name.addContent(temp.getName());
			user.addContent(name);
			Element userType = new Element("userType");
			userType.addContent(temp.getUserType());
			user.addContent(userType);
			Element sex = new Element("sex");
			// Same string conversion as for lock, applied to sex.
			sex.addContent(temp.getSex()+"");
			user.addContent(sex);
			Element headImg = new Element("headImg");
			headImg.addContent(temp.getHeadImg());
			user.addContent(headImg);
			//再将user添加到users中，因为一个users里面可以包含多个user
			users.addContent(user);									//不能够再这里输出这些元素，而是在末尾，将整个users输出再输出
		}
	}
	
	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
