<%@ include file="../common/erp_top.jspf" %>
<%@ include file="../common/form.jspf" %>
</body>
</html>
